/*
 * Receives drawables for the start, failure and success of an image load.
 */
package imagetarget;

import android.graphics.drawable.Drawable;

public interface ImageTarget {
    void onStart(Drawable placeholder);

    void onError(Drawable error);

    void onSuccess(Drawable result);
}
