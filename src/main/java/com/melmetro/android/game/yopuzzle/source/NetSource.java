/*
 * Loads the levels of a network album. Level n maps to photo index n-1 of the config's NetAlbum;
 * FileCache downloads that photo's URL to a file, which is decoded with the caller's options and
 * then deleted. Without a NetAlbum, the source has zero levels and every decode returns null.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmetro.android.game.yopuzzle.AlbumConfig;
import com.melmetro.android.game.yopuzzle.NetAlbum;
import com.melmetro.android.game.yopuzzle.util.FileCache;

import java.io.File;

public class NetSource extends ImageSource {
    private Context context;
    private NetAlbum netAlbum;

    public NetSource(Context context, AlbumConfig config) {
        this.context = context;
        this.netAlbum = config.netAlbum;
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        if (netAlbum == null) {
            return null;
        }
        // Level 1 asks for photo 0, and the album's getCount bounds the levels.
        String url = netAlbum.getPhotoUrl(level - 1);
        File imageFile = FileCache.download(context, url, "net", ".jpg");
        if (imageFile == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        imageFile.delete();
        return bitmap;
    }

    @Override
    public int getLevelCount() {
        return netAlbum == null ? 0 : netAlbum.getCount();
    }
}
