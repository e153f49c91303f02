/*
 * Answers three questions about the device's photo albums from the MediaStore images table: which
 * buckets exist, how many pictures a bucket holds and the file path of its n-th picture. Every
 * query sorts by _ID, so picture n from getImagePath follows the same order that getImageCount
 * counts. A query that returns no cursor reads as no albums, a count of 0 or no path.
 */
package com.melmetro.android.game.yopuzzle.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;

/**
 * The photo albums on the device, through MediaStore.Images: an album is a bucket.
 */
public class MediaPaths {

    /**
     * Matches one bucket; the id goes in as a selection argument, not into the query text.
     */
    private static final String BUCKET_SELECTION = MediaStore.Images.Media.BUCKET_ID + "=?";

    private static Cursor queryBucket(ContentResolver resolver, String bucketId) {
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, BUCKET_SELECTION, new String[] { bucketId },
                MediaStore.Images.Media._ID);
    }

    /**
     * The file path of the level-th (1-based) picture of the album, or null where there is none.
     */
    public static String getImagePath(ContentResolver resolver, String bucketId, int level) {
        Cursor cursor = queryBucket(resolver, bucketId);
        if (cursor == null) {
            return null;
        }
        // moveToPosition fails for a level of 0 or less and for one past the last row, e.g. level
        // 5 of a 4-picture bucket, and so gives null.
        String path = cursor.moveToPosition(level - 1) ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    public static int getImageCount(ContentResolver resolver, String bucketId) {
        Cursor cursor = queryBucket(resolver, bucketId);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The device's albums, bucket id to name, in the order their first pictures were added.
     */
    public static LinkedHashMap<String, String> getAlbums(ContentResolver resolver) {
        LinkedHashMap<String, String> albums = new LinkedHashMap<String, String>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                null, null, MediaStore.Images.Media._ID);
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            // Rows come in _ID order and only the first name seen for each bucket is kept, so the
            // map's insertion order follows each bucket's earliest picture.
            if (!albums.containsKey(cursor.getString(0))) {
                albums.put(cursor.getString(0), cursor.getString(1));
            }
        }
        cursor.close();
        return albums;
    }
}
