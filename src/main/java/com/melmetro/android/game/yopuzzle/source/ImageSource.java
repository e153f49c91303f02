/*
 * Base type for level-based image sources, and the factory for them: create picks a subclass from
 * config.type and returns null for any other type. Subclasses override decode and getLevelCount,
 * and optionally the preload, cache and album key hooks; the defaults here report no levels and
 * decode nothing. startLoad runs decoding on a LoadThread that posts results to the caller's
 * Handler.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.melmetro.android.game.yopuzzle.AlbumConfig;

public class ImageSource {

    /**
     * Only the latest load thread is held. cancelLoad and startLoad ask it to quit and drop it,
     * but it stops only when its loop next checks the quit flag.
     */
    private LoadThread loadThread = null;

    public final static ImageSource create(Context context, AlbumConfig config) {
        ImageSource source = null;
        switch (config.type) {
            case 3: // local storage
                source = new AlbumSource(context, config);
                break;
            case 0:
                source = new ResourceSource(context);
                break;
            case 5: // photo bottle
                source = new BottleSource(context, config);
                break;
            case 4:
                source = new NetSource(context, config);
                break;
            case 2:
                source = new WebSource(context, config);
                break;
            case 1:
                source = new FavoritesSource(context);
                break;
        }

        return source;
    } // create

    public Bitmap decode(int level, BitmapFactory.Options opts) {
        return null;
    }

    public boolean hasLevel(int level) {
        return true;
    }

    public String albumKey() {
        return null;
    }

    public void cancelLoad() {
        if (loadThread != null) {
            loadThread.requestQuit();
            loadThread = null;
        }
    }

    /**
     * Levels are 1-based, and zero or negative becomes 1. A live thread for the same album key and
     * level that has yet to check that level is retargeted to the new listener and size instead of
     * being restarted.
     */
    public void startLoad(int level, int maxWidth, int maxHeight, Handler listener) {

        // No images in this source
        if (getLevelCount() <= 0) {
            // With the base getLevelCount of 0, every startLoad on a plain ImageSource ends here.
            listener.sendEmptyMessage(8);
            return;
        }
        if (level <= 0) {
            level = 1;
        }
        // Loading begins
        listener.sendEmptyMessage(0);

        if (loadThread != null && loadThread.isAlive()) {
            String loadingKey = loadThread.getAlbumKey();
            int loadingLevel = loadThread.getLevel();
            // Reuse needs an album key, so a source whose albumKey stays null always starts a
            // fresh thread.
            if (loadingLevel == level && loadingKey != null && loadingKey.equals(albumKey())
                    && loadThread.retarget(listener, level, maxWidth, maxHeight)) {
                return;
            }
            // Stop loading
            loadThread.requestQuit();
            loadThread = null;
        }

        // The source is passed as both owner and source, so the thread calls back into this
        // object's decode and level count.
        loadThread = new LoadThread(this, this, albumKey());
        loadThread.setTarget(listener, level, maxWidth, maxHeight);
        loadThread.start();
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean isComplete() {
        return true;
    }

    public int getLevelCount() {
        return 0;
    }

    public int getLoadedCount() {
        // By default every level counts as loaded; sources with a cache override this.
        return getLevelCount();
    }
}
