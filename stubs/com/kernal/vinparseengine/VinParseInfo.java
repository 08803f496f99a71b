/*
 * Stand-in for the kernal (Wintone) VIN parse engine com.kernal.vinparseengine.VinParseInfo, which
 * no package registry serves. The real engine looks the VIN up in its device-side database and
 * returns one map per decoded field. The stand-in has no database, so it decodes nothing: every
 * field map is empty.
 */
package com.kernal.vinparseengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VinParseInfo {
    private static final int FIELD_COUNT = 27;

    private final Context context;

    public VinParseInfo(Context context) {
        this.context = context;
    }

    public List getVinParseInfo(String devCode, String vin) {
        List<HashMap<String, String>> fields = new ArrayList<>();
        for (int i = 0; i < FIELD_COUNT; i++) {
            fields.add(new HashMap<String, String>());
        }
        return fields;
    }
}
