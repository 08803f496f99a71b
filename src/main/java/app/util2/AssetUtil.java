/*
 * Small file helpers: one builds a timestamp-prefixed file name, one picks a cache file location,
 * and one reads a text asset into a string.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AssetUtil {
    private static final String ASSET_URI_PREFIX = String.format("%s:///%s/", ContentResolver.SCHEME_FILE, "android_asset");

    public static String timestampedName(String fileName) {
        final String datePattern = "yyyy-MM-dd-HH-mm-ss-SSS";
        // A new formatter is made on each call. The result is the time in the pattern shown
        // followed by fileName, so ".png" becomes that timestamp plus ".png".
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        String dateTimeString = dateFormat.format(System.currentTimeMillis());
        return dateTimeString + fileName;
    }
    
    public static File getCacheFile(Context context, String fileName) {
        File path = context.getExternalCacheDir();
        if (null == path) {
            // The external cache directory is null when that storage is unavailable; the
            // app-internal cache directory is used then.
            path = context.getCacheDir();
        }
    
        return new File(path, fileName);
    }
    
    public static String readAssetText(Context context, String path) {
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
    
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is ended again with '\n'; an asset
                // with lines "a" and "b" gives "a\nb\n".
                builder.append(line).append('\n');
            }
    
            return builder.toString();
        } catch (Exception e) {
            Log.e("FileUtils", "readAssetsTextFile failed", e);
            // Any failure, a missing asset included, is logged and gives null instead of an
            // exception.
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e1) {
            }
        }
    }
}
