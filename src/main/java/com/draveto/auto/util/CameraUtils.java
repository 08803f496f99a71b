package com.draveto.auto.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Helpers for the legacy camera preview.
 */
public abstract class CameraUtils {

    /**
     * The preview size closest in aspect ratio, then in height, to a w x h container. With
     * landscape false the camera's sizes (always landscape) are compared turned upright.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h, boolean landscape) {
        // Null or empty sizes give null. A container not yet measured (w or h at most 0) gets the
        // first size, unranked.
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) {
            return sizes == null || sizes.isEmpty() ? null : sizes.get(0);
        }
        // Example: portrait 1080 x 1920 gives 1920/1080 = 1.778, the ratio a 1920 x 1080 camera
        // size has.
        double targetRatio = landscape ? (double) Math.max(w, h) / Math.min(w, h) : (double) h / w;
        // The container's short side, matched against each size's height.
        int targetHeight = Math.min(w, h);
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
            int heightDiff = Math.abs(size.height - targetHeight);
            // Ratios within 0.01 count as equal, and height then decides. With target 1.778 and
            // height 1080, 1280x720 and 1920x1080 tie on ratio. 1920x1080 wins with a height diff
            // of 0 against 360, and 640x480 (1.333) loses on ratio.
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return best;
    }

    /** Turns the preview to match the activity's rotation (back camera 0). */
    public static void setCameraDisplayOrientation(Activity activity, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 only. Its facing is read rather than assumed.
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's preview is mirrored, so the angle is turned the other way. For
            // example, orientation 270 at rotation 0 gives 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo. For example, a back
            // camera at 90 gives 90 at rotation 0 and 0 at rotation 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
