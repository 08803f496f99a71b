/*
 * Creates an image entry in the media store and returns its content Uri, which the caller then
 * writes to. The entry's display name is the timestamped fileName.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public abstract class MediaStoreUtils {

    public static Uri insertImage(Context context, String fileName) {
        ContentValues values = new ContentValues();
        long createTime = System.currentTimeMillis();

        values.put(MediaStore.Images.Media.DISPLAY_NAME, AssetUtil.timestampedName(fileName));
        // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds, hence the division by 1000,
        // while DATE_TAKEN below is in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, createTime / 1000);
        // Only a fileName of ".png", in any case, sets a MIME type; otherwise no MIME type is put.
        if (".png".equalsIgnoreCase(fileName)) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, createTime);

        ContentResolver resolver = context.getContentResolver();
        // insert returns null if the provider cannot create the row.
        return resolver.insert(getImageContentUri(), values);
    }

    public static Uri getImageContentUri() {
        // From Android 10 (Q) on, the primary external volume is named explicitly; older versions
        // use EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }
}
