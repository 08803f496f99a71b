/*
 * Receives JPush broadcasts. An intent with no action or no extras is logged as an error and
 * dropped. A registration only has its id logged, while a received or opened notification is
 * forwarded to JPushHandler with values read from the extras bundle. Actions other than these
 * three fall through the switch and do nothing.
 */
package com.draveto.auto.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draveto.auto.util.AppLog;

import push.JPushHandler;

public class JPushReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = JPushReceiver.class.getSimpleName();

    private JPushHandler pushHandler = new JPushHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (pushHandler != null) {
            pushHandler = new JPushHandler();
        }

        String action = intent.getAction();
        AppLog.debugWithTag(LOG_TAG, "action: " + action);
        if (action == null) {
            AppLog.errorWithTag(LOG_TAG, "JPushReceiver action 为空");
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.errorWithTag(LOG_TAG, "getExtras 为空");
            return;
        }

        switch (action) {
            case "cn.jpush.android.intent.REGISTRATION":
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                AppLog.debugWithTag(LOG_TAG, "Registration ID: " + regId);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                String message = bundle.getString("cn.jpush.android.ALERT");
                // Bundle.getInt returns 0 when the id key is absent.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

                AppLog.debugWithTag(LOG_TAG, "message: " + message + ";extra: " + extra);

                pushHandler.handleNotificationReceived(context, notificationId, title, message, extra);
                break;

            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                String extra1 = bundle.getString("cn.jpush.android.EXTRA");
                // Only the EXTRA payload is passed on for an opened notification; title and alert
                // are not read.
                pushHandler.handleNotificationOpened(context, extra1);
                break;
        }
    }
}
