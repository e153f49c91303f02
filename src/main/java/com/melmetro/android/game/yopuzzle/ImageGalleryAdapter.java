/*
 * Supplies Gallery item views for a copied array of drawable resource ids. A header view, when
 * set, takes position 0 and shifts each image one place later. Thumbnail size is given in units
 * scaled by scaledDensity.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.android.game.yopuzzleSunsets.R;

public class ImageGalleryAdapter extends BaseAdapter {

    private Context context;
    
    private float density;
    
    final int[] imageIds;
    
    private int thumbWidth, thumbHeight;
    
    private TextView headerView;
    private ImageView.ScaleType scaleType;
    
    public ImageGalleryAdapter(Context context, int[] ids) {
    	this.context = context;
    	
    	WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics metrics = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(metrics);
    	// scaledDensity includes the user's font scale, so thumbnails also grow with that setting.
    	density = metrics.scaledDensity;
    	
    	// Copies the ids, so later changes to the caller's array do not affect the gallery.
    	imageIds = new int[ids.length];

    	for (int j = 0, k = ids.length; j < k; j++) {
    		imageIds[j] = ids[j];
    	}
    	
    	// Defaults to 64 x 96 units; at a scale of 2.0 that is 128 x 192 pixels.
    	thumbWidth = (int) (64 * density);
    	thumbHeight = (int) (96 * density);
    	scaleType = ImageView.ScaleType.FIT_XY;
    }
    
    /**
     * Affects only views built afterwards, which in practice means every later getView call.
     */
    public void setThumbnailSize(int w, int h) {
    	thumbWidth = (int) (w * density);
    	thumbHeight = (int) (h * density);
    }
    
    @Override
    public int getCount() {
    	// The header, when set, adds one item to the count.
    	int i = imageIds.length;
    	if (headerView != null) {
    		i++;
    	}
    	return i;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// With a header set, position 3 maps to imageIds[2].
    	if (headerView != null) {
    		
    		if (position == 0) {
    			return headerView;
    		}
    		position--;
    	}
    	
        // convertView is ignored, so a new ImageView is built on every call.
        ImageView imageView = new ImageView(context);

    	imageView.setImageResource(imageIds[position]);
        imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
        imageView.setScaleType(scaleType);
        
        imageView.setBackgroundResource(R.drawable.gallery_background);
        return imageView;
    }
}
