package com.draveto.auto.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pixel size an ImageView will show an image at: its measured size, else its layout size,
 * else the screen width as a square.
 */
public abstract class ImageSizeUtils {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static ImageSize getImageSize(View view) {
        // 0 until the view has been laid out.
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through like an unmeasured
        // size.
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        int screen = view.getResources().getDisplayMetrics().widthPixels;
        if (width <= 0) {
            width = screen;
        }
        if (height <= 0) {
            // Height falls back to the width, not the screen. An unsized view on a 1080-px-wide
            // screen gives 1080 x 1080.
            height = width;
        }
        return new ImageSize(width, height);
    }
}
