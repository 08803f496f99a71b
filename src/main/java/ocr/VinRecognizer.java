package ocr;

import android.content.Context;
import android.hardware.Camera;

import com.kernal.vinrecog.VinRecogEngine;

/**
 * Wrapper around the kernal VIN recognition engine for the VIN scan screens: recognize returns
 * the engine's VIN for a frame, "" when it finds none (errorCode -1). status/state 0 mean the
 * wrapper is ready to take frames.
 */
public class VinRecognizer {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    /** 0 once initialised; read by VinRecogActivity. */
    public int status = -1;
    /** 0 once initialised; read by NewVinRecogActivity. */
    public int state = -1;
    /** -1: no error. */
    public int errorCode = -1;

    private final Context context;
    private int mode;
    private int orientation = ORIENTATION_PORTRAIT;
    private int rotation;
    private VinRecogEngine engine;

    public VinRecognizer(Context context) {
        this.context = context;
    }

    public VinRecognizer initialize() {
        engine = new VinRecogEngine(context);
        // status and state hold the same engine init result; 0 means ready.
        status = engine.init();
        state = status;
        errorCode = -1;
        return this;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Recognises one preview frame (NV21, previewSize) shown at displayOrientation degrees.
     * Returns the VIN, "" when none was found, or null on an engine error (see errorCode).
     */
    public String recognize(Camera.Size previewSize, byte[] data, int displayOrientation) {
        // An uninitialised or released wrapper, or a missing frame, also gives "", the same as no
        // VIN found.
        if (status != 0 || previewSize == null || data == null) {
            return "";
        }
        // Reset for each frame so an earlier error does not carry over.
        errorCode = -1;
        return engine.recognize(data, previewSize.width, previewSize.height, displayOrientation);
    }

    public void release(Context context) {
        if (engine != null) {
            engine.release();
        }
        // After release, recognize returns "" until initialize is called again.
        status = -1;
        state = -1;
    }
}
