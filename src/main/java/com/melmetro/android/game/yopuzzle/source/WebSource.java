/*
 * Serves a web album's levels through a two-tier disk cache. decode first tries the copy found by
 * findCachedFile. On a miss or a bad file, it downloads the image, decodes it and copies it into
 * the folder chosen by prepareCacheFile. External storage is tried before the app's internal cache
 * directory, both when looking up and when writing. Preload is on, so a LoadThread walks on
 * through later levels and fills the cache, which hasLevel, isComplete and getLoadedCount then
 * inspect.
 */
package com.melmetro.android.game.yopuzzle.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.melmetro.android.game.yopuzzle.AlbumConfig;
import com.melmetro.android.game.yopuzzle.UrlResolver;
import com.melmetro.android.game.yopuzzle.util.FileCache;
import com.melmetro.android.game.yopuzzle.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WebSource extends ImageSource {
    private Context context;
    private AlbumConfig config;

    public WebSource(Context context, AlbumConfig config) {
        this.context = context;
        this.config = config;
    }

    private String buildImageUrl(String albumKey, int level) {
        String scriptUrl = UrlResolver.resolve(context, "http://www.puzzles.example/api/albums/img");
        // For album "abc" and level 3, the resolved script URL gets "&album=abc&image=3" appended.
        return scriptUrl + "&album=" + albumKey + "&image=" + level;
    }

    private String joinPath(String dir, String name) {
        return dir + "/" + name;
    }

    private String imagePath(String cacheDir, String albumKey, int level) {
        // Cache dir "/c", album "abc" and level 3 give "/c/abc/3.jpg": one folder per album and
        // one file per level.
        return cacheDir + "/" + albumKey + "/" + level + ".jpg";
    }

    private String cacheDir(boolean isExternalStorage) {
        String cacheDir = "";
        if (isExternalStorage) {
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "YoPuzzle2/albums/cache/";
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    private File findCachedFile(String albumKey, int level) {
        // Calculate the file path
        String filePath = null;
        File imgFile = null;
        // An external copy wins when it exists and is readable. Otherwise the same relative path
        // is checked in the internal cache, and null means neither holds the level.
        if (StorageUtil.isExternalStorageReadable()) {
            filePath = cacheDir(true);
            filePath = imagePath(filePath, albumKey, level);
            imgFile = new File(filePath);
            if (imgFile == null || !imgFile.exists()) {
                imgFile = null;
            } else if (imgFile.canRead() == false) {
                imgFile = null;
            }
        }
        if (imgFile == null) {
            filePath = cacheDir(false);
            filePath = imagePath(filePath, albumKey, level);
            imgFile = new File(filePath);
            if (imgFile == null || !imgFile.exists()) {
                imgFile = null;
            } else if (imgFile.canRead() == false) {
                imgFile = null;
            }
        }
        return imgFile;
    }

    private File prepareCacheFile(String albumKey, int level) {
        String baseDir = null;
        File imgFile = null;
        // External storage is preferred; the album folder is created as needed and kept only if it
        // ends up writable.
        if (StorageUtil.isExternalStorageWritable()) {
            // To use external first
            String filePath = cacheDir(true);
            baseDir = filePath;
            filePath = joinPath(filePath, albumKey);
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // If the directory is not writable
            if (!dir.canWrite()) {
                dir = null;
            } else {
                // prepareDirectory runs on the external base folder only, never on the internal
                // one.
                StorageUtil.prepareDirectory(baseDir);
            }
            imgFile = dir;
        }
        if (imgFile == null) {
            // To use internal
            String filePath = cacheDir(false);
            baseDir = filePath;
            filePath = joinPath(filePath, albumKey);
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // If the directory is not writable
            if (!dir.canWrite()) {
                dir = null;
            }
            imgFile = dir;
        }
        // Until here imgFile held the album folder; it is now swapped for the level's file path,
        // which need not exist yet.
        if (imgFile != null) {
            String filePath = imagePath(baseDir, albumKey, level);
            imgFile = new File(filePath);
        }// if (imgFile != null )
        return imgFile;
    }

    @Override
    public Bitmap decode(int level, BitmapFactory.Options opts) {
        String albumKey = config.albumKey;
        Bitmap bitmap = null;
        File targetFile = findCachedFile(albumKey, level);
        if (targetFile != null) {
            bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath(), opts);
            if (bitmap != null) {
                // Load image file successfully
                Log.d("WebSource", "Load " + targetFile.getAbsolutePath());
                return bitmap;
            } else {
                // A null result with valid bounds is the normal outcome of a bounds-only pass, so
                // the cached file is kept and null is returned with opts filled. Any other null
                // means the file is unusable, so it is deleted and the level is downloaded again.
                if (!opts.inJustDecodeBounds || opts.outWidth <= 0 || opts.outHeight <= 0) {
                    // Image file is not available, remove
                    targetFile.delete();
                } else {
                    return null;
                }
            }
        }// if (targetFile != null)

        // find from the web and write to local file.
        String imageUrl = buildImageUrl(albumKey, level);
        // The download name is built from album key and level, for example "abc-3" with suffix
        // ".jpg".
        File cacheFile = FileCache.download(context, imageUrl, albumKey + "-" + level, ".jpg");
        if (cacheFile == null) {
            return null;
        }
        bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
        // Keep the download in the cache when it decoded, or when only bounds were wanted, since
        // bitmap is then null by design. The download itself is always deleted.
        if (bitmap != null || opts.inJustDecodeBounds) {
            // LoadThread's first pass at each level is bounds-only, so that pass is what fills the
            // cache; its later full decode of the start level then finds the cached copy.
            targetFile = prepareCacheFile(albumKey, level);
            if (targetFile != null) {
                try (InputStream is = new FileInputStream(cacheFile);
                        FileOutputStream fos = new FileOutputStream(targetFile)) {
                    StorageUtil.copyStream(is, fos);
                    Log.d("WebSource", "Write " + targetFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cacheFile.delete();
        return bitmap;
    }

    @Override
    public boolean hasLevel(int level) {
        // hasLevel answers false whenever external storage is unreadable, without checking the
        // internal cache.
        if (!StorageUtil.isExternalStorageReadable()) {
            return false;
        }
        String albumKey = config.albumKey;
        File targetFile = findCachedFile(albumKey, level);
        return targetFile != null;
    }

    @Override
    public String albumKey() {
        return config.albumKey;
    }

    @Override
    public boolean isPreloadEnabled() {
        return true;
    }

    @Override
    public boolean isComplete() {
        int levelCount = this.getLevelCount();
        // Checks levels 1 through getLevelCount in turn and stops at the first one missing from
        // the cache; each check touches the file system.
        for (int level = 1; level <= levelCount; ++level) {
            if (!hasLevel(level)) {
                return false;
            }
        }// for(level)
        return true;
    }

    @Override
    public int getLevelCount() {
        return config.levelCount;
    }

    @Override
    public int getLoadedCount() {
        int count = 0;
        int levelCount = this.getLevelCount();
        // Counts cached levels the same way, so both calls cost one cache lookup per level.
        for (int level = 1; level <= levelCount; ++level) {
            if (hasLevel(level)) {
                ++count;
            }
        }// for(level)
        return count;
    }
}
