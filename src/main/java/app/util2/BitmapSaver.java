/*
 * Saves a bitmap as a new image in the media store. MediaStoreUtils creates the entry and returns
 * its Uri, an output stream is opened on that Uri, and the bitmap is written at quality 100.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.storage.UriOutputStreamOpener;

import java.io.OutputStream;

public abstract class BitmapSaver {
    //save bitmap到指定uri对应的图片目录下
    public static Uri saveBitmap(Context context, Bitmap bitmap, String fileName) {
        Uri savedUri = MediaStoreUtils.insertImage(context, fileName);
        OutputStream os = (new UriOutputStreamOpener(savedUri)).open(context);
        if (null != os) {
            try {
                // The whole fileName is compared, ignoring case, so only ".png" or ".jpg" selects
                // a format; any other name writes nothing but still returns the Uri.
                if (".png".equalsIgnoreCase(fileName)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } else if (".jpg".equalsIgnoreCase(fileName)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
            } catch (Exception e) {
               // If compressing throws, null is returned instead of the Uri.
               return null;
            }
            try {
                os.close();
            } catch (Exception e1) {
            }
        }
        return savedUri;
    }
}
