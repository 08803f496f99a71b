package upload;

import java.io.File;
import java.net.URLConnection;

/**
 * An image file sent as one file part of a multipart request.
 */
public class ImagePart {

    private final File file;

    public ImagePart(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        // Only the last path segment is sent, so no directory names reach the server.
        return file.getName();
    }

    public String getContentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A name with an unknown type or no extension is sent as image/jpeg, e.g. a file named
        // "scan".
        return type == null ? "image/jpeg" : type;
    }
}
