/*
 * Loads each level of a locally stored album by asking MediaPaths for that level's file path under
 * the config's album key, then decoding the file with the caller's options. The level count comes
 * straight from the config.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmetro.android.game.yopuzzle.AlbumConfig;
import com.melmetro.android.game.yopuzzle.util.MediaPaths;

public class AlbumSource extends ImageSource {

    private final AlbumConfig config;
    private Context context;

    public AlbumSource(Context context, AlbumConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        String imagePath = MediaPaths.getImagePath(context.getContentResolver(), config.albumKey, level);
        // A level with no known path decodes to null rather than failing.
        if (imagePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(imagePath, opts);
    }

    @Override
    public int getLevelCount() {
        return config.levelCount;
    }
}
