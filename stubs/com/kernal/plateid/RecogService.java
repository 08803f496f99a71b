/*
 * Stand-in for the kernal (Wintone) plate recognition SDK service com.kernal.plateid.RecogService,
 * which no package registry serves. The real service runs a native recogniser on camera frames.
 * The stand-in initialises and takes the configuration, but recognises nothing: every frame gives
 * an empty result.
 */
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    public static int recogModel;

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        private PlateCfgParameter cfg;
        private int nRet;

        /** 0 means the SDK is ready. */
        public int getInitPlateIDSDK() {
            return 0;
        }

        public void setRecogArgu(PlateCfgParameter cfg, int imageFormat) {
            this.cfg = cfg;
        }

        /**
         * Returns the result fields for one frame (the plate number first); empty here, since
         * nothing is recognised.
         */
        public String[] doRecogDetail(PlateRecognitionParameter parameter) {
            nRet = 0;
            return new String[14];
        }

        public int getnRet() {
            return nRet;
        }
    }
}
