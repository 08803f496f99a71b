package compress;

import java.util.List;

/**
 * Callbacks of compress.ImageCompressor.
 */
public final class UploadCallbacks {

    /**
     * Holder for the listener interface only; never instantiated.
     */
    private UploadCallbacks() {
    }

    /**
     * onFailure's reason is the failing source path, ": " and the exception message.
     */
    public interface CompressListener {
        /** @param files the image.CompressedFile of every input, in input order */
        void onSuccess(List files);

        /** @param files the files compressed before the failure */
        void onFailure(List files, String reason);
    }
}
