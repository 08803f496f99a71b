package image;

/**
 * One image written by compress.ImageCompressor.
 */
public class CompressedFile {

    private final String path;
    private final String sourcePath;

    /**
     * Source first, output second. The output is an unchanged copy for images within the limits.
     */
    public CompressedFile(String sourcePath, String path) {
        this.sourcePath = sourcePath;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getSourcePath() {
        return sourcePath;
    }
}
