/*
 * Supplies the chooser's grid of offline albums. The constructor lists the bundled pictures (type
 * 0), then the favorites folder (type 1), then each device bucket from MediaPaths.getAlbums (type
 * 3), so the positions stay fixed. getView shows each album's title on a TextView and, unless
 * setLoading(true) is in force, a thumbnail above it. A thumbnail is decoded once per album
 * through that album's own ImageSource and kept on its AlbumInfo, so later redraws reuse it.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmetro.android.game.yopuzzle.source.ImageSource;
import com.melmetro.android.game.yopuzzle.util.BitmapSampler;
import com.melmetro.android.game.yopuzzle.util.MediaPaths;
import com.melmetro.android.game.yopuzzleSunsets.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The albums the app has without the web: the bundled pictures, the favorites folder and each
 * photo album on the device.
 */
class AlbumGridAdapter extends BaseAdapter {
	final AlbumChooser chooser;
	private Context context;
	private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	private boolean loading = false;
	private int thumbSize;

	AlbumGridAdapter(final AlbumChooser chooser, Context context) {
		this.chooser = chooser;
		this.context = context;
		// This is 64 dp in pixels, e.g. 128 at density 2; every thumbnail is scaled to this
		// square.
		this.thumbSize = (int) (64 * context.getResources().getDisplayMetrics().density);

		addAlbum("bundled", context.getString(R.string.album_bundled), 0);
		addAlbum("favorites", context.getString(R.string.album_favorites), 1);
		for (Map.Entry<String, String> album : MediaPaths.getAlbums(context.getContentResolver()).entrySet()) {
			addAlbum(album.getKey(), album.getValue(), 3);
		}
	}

	private void addAlbum(String albumId, String title, int albumType) {
		AlbumInfo info = new AlbumInfo(this.chooser);
		info.albumId = albumId;
		info.title = title;
		info.albumType = albumType;
		this.albums.add(info);
	}

	/**
	 * While a page loads, the cells show their titles only and no picture is decoded for them.
	 */
	void setLoading(boolean loading) {
		this.loading = loading;
		notifyDataSetChanged();
	}

	/**
	 * The album's first picture, small, decoded through the album's own source.
	 */
	private Bitmap thumbnail(AlbumInfo info) {
		// The cache is per album. A decode that gives null leaves the field null, so the next
		// getView outside loading tries again.
		if (info.thumbnail == null) {
			ImageSource source = ImageSource.create(this.context, new AlbumConfig(this.context, info.albumId, info.albumType));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the picture's size. That lets computeSampleSize pick a
			// power-of-two reduction before picture 1 is decoded for real.
			opts.inJustDecodeBounds = true;
			source.decode(1, opts);
			opts.inSampleSize = BitmapSampler.computeSampleSize(opts, this.thumbSize, this.thumbSize);
			opts.inJustDecodeBounds = false;
			Bitmap picture = source.decode(1, opts);
			if (picture != null) {
				info.thumbnail = Bitmap.createScaledBitmap(picture, this.thumbSize, this.thumbSize, true);
			}
		}
		return info.thumbnail;
	}

	@Override
	public int getCount() {
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return this.albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they come, and the text and top drawable are set on every
		// call, so no old title or icon stays on a reused cell.
		TextView cell = (convertView != null) ? (TextView) convertView : new TextView(this.context);
		AlbumInfo info = this.albums.get(position);
		cell.setGravity(Gravity.CENTER);
		cell.setText(info.title);

		Bitmap thumb = this.loading ? null : thumbnail(info);
		BitmapDrawable icon = (thumb != null) ? new BitmapDrawable(this.context.getResources(), thumb) : null;
		cell.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		return cell;
	}
}
