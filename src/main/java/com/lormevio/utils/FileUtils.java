/*
 * Small java.io helpers that take plain paths. writeToFile replaces a file's whole content,
 * because FileOutputStream truncates it.
 */
package com.lormevio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean exists(String path) {
        return getFile(path).exists();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** Writes data to file; an existing file is kept unless overwrite is set. */
    public static void writeToFile(File file, byte[] data, boolean overwrite) throws IOException {
        if (file.exists() && !overwrite) {
            return;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Closing in finally frees the stream even when write throws; the IOException still
            // reaches the caller.
            out.close();
        }
    }
}
