/*
 * Stand-in for me.kareluo.intensify.image.IntensifyImageView (the zoomable large-image view of the
 * IntensifyImageView library, not served by any registry here): a plain view that decodes the given
 * image file and draws it fitted into the view, with the scale type the app sets; the gesture
 * calls zoom and move it through a plain matrix (no tiled decoding, no animation).
 */
package me.kareluo.intensify.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class IntensifyImageView extends View implements IntensifyImage {

    private Bitmap bitmap;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private final Matrix matrix = new Matrix();
    private final Matrix userMatrix = new Matrix();

    public IntensifyImageView(Context context) {
        super(context);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntensifyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(String path) {
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        invalidate();
    }

    public void setImage(File file) {
        setImage(file == null ? null : file.getAbsolutePath());
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void addScale(float scale, float focusX, float focusY) {
        userMatrix.postScale(scale, scale, focusX, focusY);
        invalidate();
    }

    public void home() {
        userMatrix.reset();
        invalidate();
    }

    public void onTouch(float x, float y) {
    }

    public void singleTap(float x, float y) {
    }

    public void doubleTap(float x, float y) {
        if (userMatrix.isIdentity()) {
            addScale(2f, x, y);
        } else {
            home();
        }
    }

    public void longPress(float x, float y) {
    }

    public void scroll(float distanceX, float distanceY) {
        userMatrix.postTranslate(-distanceX, -distanceY);
        invalidate();
    }

    public void fling(float velocityX, float velocityY) {
        // velocities come in the sense of scroll distances; moves on by a fifth of a second, at once
        userMatrix.postTranslate(-velocityX * 0.2f, -velocityY * 0.2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = getWidth() / (float) bitmap.getWidth();
        float sy = getHeight() / (float) bitmap.getHeight();
        matrix.reset();
        if (scaleType == ScaleType.FIT_XY) {
            matrix.setScale(sx, sy);
        } else {
            float s = scaleType == ScaleType.NONE ? 1f : Math.min(sx, sy);
            if (scaleType == ScaleType.FIT_AUTO && sy < sx) {
                // images taller than the view fill its width and start at the top
                s = sx;
            }
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2f,
                    Math.max(0f, (getHeight() - bitmap.getHeight() * s) / 2f));
        }
        matrix.postConcat(userMatrix);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
