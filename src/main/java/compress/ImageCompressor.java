package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import image.CompressedFile;

/**
 * Writes a reduced copy of each image into the cache dir ("compress/"). Images within the limits
 * of the options are copied unchanged. {@link #start()} runs on a new thread, {@link #compress()}
 * on the calling one; the listener is called from that thread.
 */
public class ImageCompressor implements Runnable {

    /**
     * Bitmap.compress writes no EXIF, so with keepEXIF these tags are copied from the source onto
     * the re-encoded JPEG.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

    private final File outDir;
    private final List<String> paths;
    private final CompressOptions options;
    private final UploadCallbacks.CompressListener listener;

    private ImageCompressor(Context context, List<String> paths, CompressOptions options,
                            UploadCallbacks.CompressListener listener) {
        this.outDir = new File(context.getCacheDir(), "compress");
        // Copied so that later changes to the caller's list do not reach a run on the worker
        // thread.
        this.paths = new ArrayList<>(paths);
        this.options = options == null ? CompressOptions.defaultOptions() : options;
        this.listener = listener;
    }

    public static ImageCompressor compress(Context context, List<String> paths, CompressOptions options,
                                           UploadCallbacks.CompressListener listener) {
        return new ImageCompressor(context, paths, options, listener);
    }

    public void start() {
        new Thread(this, "ImageCompressor").start();
    }

    public void compress() {
        run();
    }

    @Override
    public void run() {
        // Filled in input order. The first failure ends the run, and onFailure gets only the files
        // done so far; onSuccess is then never called.
        List<CompressedFile> files = new ArrayList<>();
        for (String path : paths) {
            try {
                files.add(new CompressedFile(path, compressOne(path)));
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(files, path + ": " + e.getMessage());
                }
                return;
            }
        }
        if (listener != null) {
            listener.onSuccess(files);
        }
    }

    private String compressOne(String path) throws IOException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("not found");
        }
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outMimeType without allocating pixels; on an
        // undecodable file outWidth is -1, and a later full decode throws "cannot decode".
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // PNG output only when the source is PNG and jpegFormat is false; every other re-encoded
        // image becomes JPEG.
        boolean png = "image/png".equals(bounds.outMimeType) && !options.jpegFormat;
        // nanoTime names keep outputs in the shared directory from overwriting each other.
        File target = new File(outDir, System.nanoTime() + (png ? ".png" : ".jpg"));

        // Both limits must hold for a plain copy; exceeding either one, even size alone, means a
        // re-encode.
        if (source.length() <= options.sizeThreshold && bounds.outWidth <= options.widthThreshold) {
            // within the limits: an unchanged copy, keeping the source's extension
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            // A PNG copied here stays .png even when jpegFormat is true; a name without a dot gets
            // ".jpg".
            File copy = new File(outDir, System.nanoTime() + (dot >= 0 ? name.substring(dot) : ".jpg"));
            copy(source, copy);
            return copy.getPath();
        }

        // Largest power of two that keeps the decoded width at or above widthThreshold. With 5000
        // px and 1920, 5000/2 = 2500 passes and 5000/4 = 1250 does not, so sample is 2.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= options.widthThreshold) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            throw new IOException("cannot decode");
        }
        if (bitmap.getWidth() > options.widthThreshold) {
            // The long product avoids int overflow. For 2500x1875 the height is 1875 * 1920 / 2500
            // = 1440; max(1, …) keeps very wide strips at least 1 px high.
            int height = (int) ((long) bitmap.getHeight() * options.widthThreshold / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, options.widthThreshold, Math.max(1, height), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, options.quality, out);
        } finally {
            bitmap.recycle();
        }
        // Only JPEG output gets the copied tags.
        if (options.keepEXIF && !png) {
            ExifInterface from = new ExifInterface(path);
            ExifInterface to = new ExifInterface(target.getPath());
            for (String tag : EXIF_TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
        }
        return target.getPath();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
