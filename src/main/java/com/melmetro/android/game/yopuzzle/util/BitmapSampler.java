/*
 * Picks inSampleSize from a bounds-only decode so that the full decode stays no smaller than a
 * requested size.
 */
package com.melmetro.android.game.yopuzzle.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    /**
     * The largest power of two that keeps the decoded picture at least w x h, e.g. 1000 x 800 for
     * 240 x 200 gives 4.
     */
    public static int computeSampleSize(BitmapFactory.Options opts, int w, int h) {
        int sampleSize = 1;
        // A zero or negative target counts as 1, so the loop always ends; bounds that were never
        // read (outWidth 0) give 1.
        while (opts.outWidth / (sampleSize * 2) >= Math.max(w, 1)
                && opts.outHeight / (sampleSize * 2) >= Math.max(h, 1)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
