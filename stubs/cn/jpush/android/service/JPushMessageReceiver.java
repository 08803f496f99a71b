/*
 * Stand-in for the JPush SDK class cn.jpush.android.service.JPushMessageReceiver, which no package
 * registry serves. The SDK delivers its messages to subclasses; without the SDK nothing arrives,
 * so broadcasts are ignored.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
