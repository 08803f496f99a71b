package image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * One thumbnail load through Glide: the image is cropped to the given size and its corners are
 * rounded by the given radius (pixels).
 */
public class ImageRequest {

    public void load(Context context, String url, ImageView imageView, int cornerRadius, int width, int height) {
        // The image is decoded to width x height, then center-cropped to fill it, and only then
        // rounded, so cropping cannot cut the rounded corners off.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, cornerRadius)));
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
