/*
 * Two network helpers: one opens the system wireless settings, and the other downloads a URL into
 * a newly named file in the app's cache folder.
 */
package com.melmetro.android.game.yopuzzle.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCache {

    public static void openNetworkSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Fetches the URL into a new file of the cache folder. Gives null on any failure.
     */
    public static File download(Context context, String url, String prefix, String suffix) {
        File file = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives null before any file is made, and the finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // createTempFile picks an unused name from prefix and suffix; a prefix shorter than
            // three characters throws, which ends in null.
            file = File.createTempFile(prefix, suffix, context.getCacheDir());
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                StorageUtil.copyStream(is, fos);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so the cache keeps no broken download.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
