/*
 * Stand-in for the kernal (Wintone) plate recognition SDK service com.kernal.plateid.RecogService,
 * which no package registry serves. The real service runs a native recogniser on camera frames.
 * The stand-in initialises and takes the configuration, and recognises only what a run hands it:
 * a frame given with show(frame, plate) yields that plate; every other frame gives an empty result.
 */
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecogService extends Service {
    public static int recogModel;

    private static final Map<ByteBuffer, String> shown = new ConcurrentHashMap<>();

    private final MyBinder binder = new MyBinder();

    /** Puts a frame before the camera, with the plate it shows. */
    public static void show(byte[] frame, String plate) {
        shown.put(ByteBuffer.wrap(frame.clone()), plate);
    }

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
         * Returns the result fields for one frame (the plate number first); empty unless the frame
         * is one handed in with show.
         */
        public String[] doRecogDetail(PlateRecognitionParameter parameter) {
            nRet = 0;
            String[] result = new String[14];
            result[0] = parameter.picByte == null ? null : shown.get(ByteBuffer.wrap(parameter.picByte));
            return result;
        }

        public int getnRet() {
            return nRet;
        }
    }
}
