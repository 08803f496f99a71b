/*
 * Stand-in for the kernal (Wintone) VIN recognition engine, which no package registry serves. The real engine reads a
 * VIN off a camera preview frame with a native recogniser. The stand-in initialises and recognises only what a run
 * hands it: a frame given with show(frame, vin) yields that VIN; every other frame yields nothing ("").
 */
package com.kernal.vinrecog;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VinRecogEngine {
    private static final Map<ByteBuffer, String> shown = new ConcurrentHashMap<>();

    /** Puts a frame before the camera, with the VIN it shows. */
    public static void show(byte[] frame, String vin) {
        shown.put(ByteBuffer.wrap(frame.clone()), vin);
    }

    public VinRecogEngine(Context context) {
    }

    /** 0 means the engine is ready. */
    public int init() {
        return 0;
    }

    /** The VIN in this NV21 frame, or "" when it shows none. */
    public String recognize(byte[] frame, int width, int height, int rotation) {
        String vin = shown.get(ByteBuffer.wrap(frame));
        return vin == null ? "" : vin;
    }

    public void release() {
    }
}
