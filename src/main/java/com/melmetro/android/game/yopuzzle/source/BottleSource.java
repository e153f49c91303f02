/*
 * Fetches a single image by album id. buildUrl appends the id to the resolved API address,
 * FileCache downloads it to a file, and decode reads that file with the caller's options and then
 * deletes it. The level argument is ignored, and only one level is reported.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmetro.android.game.yopuzzle.AlbumConfig;
import com.melmetro.android.game.yopuzzle.UrlResolver;
import com.melmetro.android.game.yopuzzle.util.FileCache;

import java.io.File;

public class BottleSource extends ImageSource {
    private Context context;
    private AlbumConfig config;

    public BottleSource(Context context, AlbumConfig config) {
        this.context = context;
        this.config = config;
    }

    private String buildUrl(String albumId) {
        String imageUrl = UrlResolver.resolve(context, "http://www.puzzles.example/api/images/get");
        imageUrl += "&id=" + albumId;
        return imageUrl;
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        String url = buildUrl(config.id);
        File imageFile = FileCache.download(context, url, "bottle", ".jpg");
        if (imageFile == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        // The file is deleted whether or not decoding succeeded, including after a bounds-only
        // pass, which yields null.
        imageFile.delete();
        return bitmap;
    }

    @Override
    public int getLevelCount() {
        return 1;
    }
}
