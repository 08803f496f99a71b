package compress;

/**
 * Limits for compress.ImageCompressor: images larger than sizeThreshold bytes or wider than
 * widthThreshold pixels are scaled down and re-encoded.
 */
public class CompressOptions {

    boolean jpegFormat = true;
    boolean keepEXIF;
    /**
     * 1024 * 1024 = 1,048,576 bytes. A source at or below this size that is also within
     * widthThreshold is copied unchanged.
     */
    long sizeThreshold = 1024 * 1024;
    int widthThreshold = 1920;
    /**
     * Passed to Bitmap.compress; PNG output ignores it, since PNG is lossless.
     */
    int quality = 80;

    public static CompressOptions defaultOptions() {
        return new CompressOptions();
    }

    public static class Builder {
        private final CompressOptions options = new CompressOptions();

        /** true: the output is always JPEG; false: PNG sources stay PNG. */
        public Builder setCompressFormat(boolean jpeg) {
            options.jpegFormat = jpeg;
            return this;
        }

        public Builder setKeepEXIF(boolean keep) {
            options.keepEXIF = keep;
            return this;
        }

        public Builder setSizeThreshold(long bytes) {
            options.sizeThreshold = bytes;
            return this;
        }

        public Builder setWidthThreshold(int px) {
            options.widthThreshold = px;
            return this;
        }

        public Builder setQuality(int quality) {
            options.quality = quality;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called later on this Builder
         * still change it.
         */
        public CompressOptions build() {
            return options;
        }
    }
}
