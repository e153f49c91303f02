/*
 * Small storage helpers: checks on the external storage state, directory creation and a plain
 * stream copy.
 */
package com.melmetro.android.game.yopuzzle.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtil {

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media still counts as readable, but only MEDIA_MOUNTED counts as writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void prepareDirectory(String path) {
        new File(path).mkdirs();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies 8 KB at a time until read returns -1 at the end of the stream; neither stream is
        // flushed or closed here, so that stays with the caller.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
