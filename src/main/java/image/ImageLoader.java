package image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image (file path, URL, Uri or Bitmap) into an ImageView through Glide.
 */
public class ImageLoader {

    /**
     * Eager singleton; it holds no state.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(Context context, Object source, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(source).into(imageView);
    }

    /**
     * displayImage and loadImage do the same as display.
     */
    public void displayImage(Context context, Object source, ImageView imageView) {
        display(context, source, imageView);
    }

    public void loadImage(Context context, Object source, ImageView imageView) {
        display(context, source, imageView);
    }

    /**
     * newRequest and getRequest each return a new ImageRequest; nothing is shared.
     */
    public ImageRequest newRequest() {
        return new ImageRequest();
    }

    public ImageRequest getRequest() {
        return new ImageRequest();
    }
}
