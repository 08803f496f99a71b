package com.draveto.auto.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts user actions and failures as Umeng events ("1002" receipt export, "2001" login shop
 * lookup failed, ...).
 */
public abstract class StatReporter {

    public static void reportEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** An event with the phone number, the kind of error and its code as attributes. */
    public static void reportEvent(Context context, String eventId, String phone, String errType, String code) {
        // Null arguments go into the map as null values.
        Map<String, String> attrs = new HashMap<>();
        attrs.put("phone", phone);
        attrs.put("err_type", errType);
        attrs.put("code", code);
        MobclickAgent.onEvent(context, eventId, attrs);
    }
}
