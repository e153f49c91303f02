package com.melmetro.android.game.yopuzzle.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melmetro.android.game.yopuzzle.util.BitmapSampler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decodes the start level scaled to fit maxWidth x maxHeight and posts it as message 1. Then, if
 * the source allows, it walks later levels to warm them up. Handler and target are guarded by
 * dataLock so retarget can hand a running thread's level to a new listener.
 */
final class LoadThread extends Thread {
    private final ImageSource owner;
    private ImageSource source = null;
    private Handler handler = null;
    private Lock dataLock = new ReentrantLock();
    private Lock quitLock = new ReentrantLock();
    private boolean quitRequested = false;
    private String albumKey;
    private int startLevel;
    private int currentLevel;
    private int maxWidth;
    private int maxHeight;
    private int loadCount = 0;
    // Guarded by dataLock: true until the thread is about to decode currentLevel, and again once it
    // has checked that level as its start level, so a retarget then would never be served.
    private boolean passed = true;

    LoadThread(ImageSource owner, ImageSource source, String albumKey) {
        this.owner = owner;
        this.source = source;
        this.albumKey = albumKey;
    }

    private void sendMessage(int msgId) {
        dataLock.lock();
        if (handler != null) {
            handler.sendEmptyMessage(msgId);
        }
        dataLock.unlock();
    }

    private void postBitmap(Bitmap bitmap) {
        dataLock.lock();
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        }
        dataLock.unlock();
    }

    private boolean isQuitRequested() {
        boolean value = false;
        quitLock.lock();
        value = quitRequested;
        quitLock.unlock();
        return value;
    }

    /**
     * currentLevel advances while preloading, so this can be past the level the thread started at.
     */
    public int getLevel() {
        return currentLevel;
    }

    public void setTarget(Handler listener, int level, int maxWidth, int maxHeight) {
        dataLock.lock();
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.handler = listener;
        this.startLevel = level;
        this.currentLevel = level;
        dataLock.unlock();
    }

    /**
     * Hands the level to a new listener and size only while the thread has yet to check it as its
     * start level. Gives false when the thread is past that level or ending.
     */
    public boolean retarget(Handler listener, int level, int maxWidth, int maxHeight) {
        dataLock.lock();
        boolean open = !passed && currentLevel == level;
        if (open) {
            setTarget(listener, level, maxWidth, maxHeight);
        }
        dataLock.unlock();
        return open;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public void requestQuit() {
        Log.d("AlbumSourceAdapter", String.format("[%d] Require to quit thread.", getId()));
        quitLock.lock();
        quitRequested = true;
        quitLock.unlock();
    }

    @Override
    public void run() {
        Bitmap bitmap = null;

        loadCount = 0;
        while (true) {

            if (isQuitRequested()) {
                Log.d("AlbumSourceAdapter", String.format("[%d] Required quit.", getId()));
                break;
            }

            // Caps the run at eleven levels: the start level plus ten preloaded ones.
            if (loadCount > 10) {
                Log.d("AlbumSourceAdapter", String.format("[%d] Reached max limit.", getId()));
                break;
            }

            // Levels are 1-based, so the loop ends once it passes getLevelCount().
            if (currentLevel > source.getLevelCount()) {
                Log.d("AlbumSourceAdapter", String.format("[%d] All levels has loaded.", getId()));
                break;
            }

            Log.d("AlbumSourceAdapter",
                    String.format("[%d] Load album:%s level:%d", getId(), albumKey, currentLevel));
            // Bounds-only decode returns no pixels. For later levels this pass is only a preload,
            // which lets sources such as WebSource fetch and cache the file.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            dataLock.lock();
            passed = false;
            dataLock.unlock();
            bitmap = source.decode(currentLevel, opts);

            // Handle the image size, only in the first level
            dataLock.lock();
            passed = true;
            boolean isStartLevel = currentLevel == startLevel;
            dataLock.unlock();
            if (isStartLevel) {
                // Message 2 is sent when the start level has no readable size or fails to decode,
                // and the thread then stops.
                if (opts.outWidth < 1 || opts.outHeight < 1) {
                    sendMessage(2);
                    break;
                }
                int width = opts.outWidth;
                int height = opts.outHeight;
                // Fits the image inside the box keeping its aspect ratio, scaling up as well as
                // down. With a 480x800 box, a 1000x1000 image gives ratios 0.48 and 0.8 and a
                // target of 480x480. A 400x1600 image gives ratios 1.2 and 0.5, so height limits
                // and the target is 200x800.
                float widthRatio = (float) maxWidth / width;
                float heightRatio = (float) maxHeight / height;
                float targetWidth = maxWidth;
                float targetHeight = height * widthRatio;
                if (widthRatio > heightRatio) {
                    targetWidth = heightRatio * width;
                    targetHeight = maxHeight;
                }

                // Subsample during decoding to save memory, then scale exactly to the target.
                opts.inSampleSize = BitmapSampler.computeSampleSize(opts, (int) targetWidth, (int) targetHeight);
                opts.inJustDecodeBounds = false;
                bitmap = source.decode(currentLevel, opts);
                if (bitmap == null) {
                    sendMessage(2);
                    break;
                }
                if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                    Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight,
                            true);
                    // The scaled result may be the same bitmap object
                    if (tempBitmap != null && tempBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = tempBitmap;
                    }
                }// scale bitmap

                // A quit seen after decoding drops the result instead of posting it.
                if (isQuitRequested() && bitmap != null) {
                    bitmap.recycle();
                } else {
                    postBitmap(bitmap);
                }
            }// Only to scale image in the first level

            if (source.isPreloadEnabled()) {
                currentLevel++;
                ++loadCount;
                continue;
            } else {
                Log.d("AlbumSourceAdapter", String.format("[%d] Pre-load is disable.", getId()));
                break;
            }
        }
        Log.d("AlbumSourceAdapter", String.format("[%d] Thread has stop.", getId()));
    }// run()
}
