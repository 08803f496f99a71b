package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview of the colour picker. It shows the live preview and reports the colour under the
 * centre of the frame (averaged over a small square) to the listener on the UI thread.
 */
public class ColorWheelView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int SAMPLE_RADIUS = 5;

    private final Camera camera;
    private OnColorSelectedListener listener;
    private int previewWidth;
    private int previewHeight;
    private int lastColor;

    public ColorWheelView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException ignored) {
            // The camera was released or is unusable; the view stays black.
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames are dropped until surfaceCreated has stored the preview size. NV21 takes 12 bits
        // per pixel, so 640x480 needs 460800 bytes; shorter buffers would overrun the chroma reads
        // in sampleCenter.
        if (listener == null || data == null || previewWidth == 0 || previewHeight == 0
                || data.length < previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8) {
            return;
        }
        final int color = sampleCenter(data, previewWidth, previewHeight);
        // Posts only on a change, so the UI thread is not flooded with identical colours.
        // Color.rgb is always opaque and never 0, so the first frame always posts.
        if (color != lastColor) {
            lastColor = color;
            post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read again because it may be cleared between post and run.
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
        }
    }

    /**
     * Averages the NV21 luma and chroma of the square around the frame centre and converts it to
     * an opaque RGB colour.
     */
    private static int sampleCenter(byte[] nv21, int width, int height) {
        int cx = width / 2, cy = height / 2;
        long ySum = 0, uSum = 0, vSum = 0;
        int n = 0;
        int frameSize = width * height;
        // An 11x11 square of at most 121 pixels; pixels beyond a very small frame are skipped.
        for (int y = cy - SAMPLE_RADIUS; y <= cy + SAMPLE_RADIUS; y++) {
            for (int x = cx - SAMPLE_RADIUS; x <= cx + SAMPLE_RADIUS; x++) {
                if (x < 0 || y < 0 || x >= width || y >= height) {
                    continue;
                }
                // NV21 stores one interleaved V,U pair per 2x2 block after the luma plane. For
                // x=5, y=7 the pair sits at frameSize + 3*width + 4.
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                ySum += nv21[y * width + x] & 0xFF;
                vSum += (nv21[uvIndex] & 0xFF) - 128;
                uSum += (nv21[uvIndex + 1] & 0xFF) - 128;
                n++;
            }
        }
        if (n == 0) {
            return Color.BLACK;
        }
        // Full-range BT.601 YUV to RGB, with clamping to 0..255.
        float yv = (float) ySum / n, u = (float) uSum / n, v = (float) vSum / n;
        int r = clamp(Math.round(yv + 1.402f * v));
        int g = clamp(Math.round(yv - 0.344f * u - 0.714f * v));
        int b = clamp(Math.round(yv + 1.772f * u));
        return Color.rgb(r, g, b);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
