/*
 * Stand-in for the JPush/JCore SDK class cn.jpush.android.service.JCommonService, which no package
 * registry serves. The SDK keeps its connection in this service; without the SDK it offers no
 * binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
