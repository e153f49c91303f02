/*
 * Serves bundled drawables as 100 levels, with level n decoding the resource id n-1 past
 * R.drawable.android. Those drawables must therefore have consecutive ids; level 1 is that
 * drawable itself.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmetro.android.game.yopuzzle.R;

public class ResourceSource extends ImageSource {
    private Context context;

    public ResourceSource(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        int resId = R.drawable.android + level - 1;
        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }

    @Override
    public int getLevelCount() {
        return 100;
    }
}
