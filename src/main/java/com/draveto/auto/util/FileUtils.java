package com.draveto.auto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public abstract class FileUtils {

    /** Copies src over dst; returns false (and logs) when the copy fails. */
    public static boolean copy(File src, File dst) {
        // dst is created or truncated. Both streams are closed even when the copy fails, which can
        // leave dst partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, and with a non-empty buffer it never returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A missing src or an unwritable dst also lands here, as an IOException.
            Logger.errorWithTag("FileUtils", "copy " + src + " -> " + dst + " failed: " + e);
            return false;
        }
    }
}
