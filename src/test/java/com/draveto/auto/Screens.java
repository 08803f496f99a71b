package com.draveto.auto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Saves what an activity shows as a PNG under target/screens/. */
final class Screens {
    private Screens() {}

    static File save(Activity activity, String name) throws IOException {
        return save(activity.getWindow().getDecorView(), name);
    }

    static File save(android.app.Dialog dialog, String name) throws IOException {
        return save(dialog.getWindow().getDecorView(), name);
    }

    private static File save(View decor, String name) throws IOException {
        int w = decor.getWidth(), h = decor.getHeight();
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height, so this returns null and writes no file.
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the folder; a relative path resolves against
        // the working directory.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // A second save under the same name overwrites the earlier file.
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
