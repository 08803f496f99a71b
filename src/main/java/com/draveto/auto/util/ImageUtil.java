package com.draveto.auto.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Bitmap helpers.
 */
public abstract class ImageUtil {

    /** Draws the laid-out view, on a white background, into a bitmap of its size. */
    public static Bitmap captureView(View view) {
        // A view not yet laid out has size 0, which createBitmap rejects; max(1, ...) gives a 1x1
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
