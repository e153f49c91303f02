/*
 * Serves the images in a favorites folder under external storage as levels. The constructor lists
 * the folder once, and only when external storage is writable; level n then decodes the nth listed
 * file. Files added later are not seen. With no listing, the source has zero levels and every
 * decode returns null.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melmetro.android.game.yopuzzle.util.StorageUtil;

import java.io.File;

public class FavoritesSource extends ImageSource {
    private File[] files = null;
    private String directory = null;
    private Context context;

    public FavoritesSource(Context context) {
        this.context = context;
        files = null;
        directory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "YoPuzzle2/favorites/";

        if (StorageUtil.isExternalStorageWritable()) {
            // Get a list of the files in the directory
            File dir = new File(directory);
            files = dir.listFiles();
        }
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        if (files == null || level > files.length) {
            return null;
        }
        // Levels are 1-based, so level 1 reads files[0]; listFiles gives no guaranteed order.
        String filepath = files[level - 1].getAbsolutePath();
        return BitmapFactory.decodeFile(filepath, opts);
    }

    @Override
    public int getLevelCount() {
        return files == null ? 0 : files.length;
    }
}
