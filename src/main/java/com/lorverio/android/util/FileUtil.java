/*
 * Copies one file's bytes to another through a buffer whose size the caller picks, and refuses
 * when the target already exists unless told to overwrite it.
 */
package com.lorverio.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /** Copies from to to; an existing to is kept unless overwrite. Returns whether it copied. */
    public static boolean copyFile(File from, File to, long bufferSize, boolean overwrite) throws IOException {
        if (to.exists() && !overwrite) {
            return false;
        }
        // The source is opened first, so a missing source throws before the target is created or
        // truncated.
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[(int) bufferSize];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when reading
                // or writing throws.
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }
}
