package app.storage;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

/**
 * Opens a content Uri (e.g. a MediaStore entry just inserted) for writing.
 */
public class UriOutputStreamOpener {
    private final Uri uri;

    public UriOutputStreamOpener(Uri uri) {
        this.uri = uri;
    }

    /** The stream to write to, or null when the Uri is null or cannot be opened. */
    public OutputStream open(Context context) {
        // A null Uri gives null without touching the resolver.
        if (uri == null) {
            return null;
        }
        try {
            // Any exception gives null; the caller owns the returned stream and must close it.
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
