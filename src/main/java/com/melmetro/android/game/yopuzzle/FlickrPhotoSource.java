/*
 * Runs a Flickr photo search on a background thread. search waits for any running worker to end,
 * resets paging and the URL list, then starts a PhotoSearchTask. That task builds the request URL,
 * fetches and checks the JSON, and parses each photo. It stores each large-image URL and reports
 * it, with a thumbnail URL, to the listener. The worker writes photos, loading and totalPages
 * while the caller thread reads them. cancelAndWait signals through cancelRequested, which the
 * parse loop checks after each added photo.
 */
package com.melmetro.android.game.yopuzzle;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlickrPhotoSource extends NetAlbum {

	String query;

	private Thread worker;
	boolean loading;

	private boolean cancelRequested;
	
	private ArrayList<String> photos;

	public FlickrPhotoSource() {
		listener = null;
		query = null;
		pageItemCount = 0;
		capacity = 50;
		worker = null;
		batchSize = 4;
		
		currentPage = 1;
		totalPages = 0;
		
		loading = false;
		
		photos = new ArrayList<String>();
		
	}

	/**
	 * Returns null for null input, or when any of the four fields is missing or has the wrong
	 * type, so the caller skips that entry.
	 */
	private FlickrPhoto parsePhoto(JSONObject json) {

		FlickrPhoto photo = null;

		if (json != null) {
			photo = new FlickrPhoto(this);

			try {
				photo.id = json.getString("id");
				photo.secret = json.getString("secret");
				photo.server = json.getString("server");
				photo.farm = json.getInt("farm");
			} catch (Exception e) {
				e.printStackTrace();

				photo = null;
			}
		}

		return photo;

	}

	final String buildSearchUrl(String query, int page, int pageSize) {

		StringBuilder sb = new StringBuilder(
				"https://api.flickr.com/services/rest/?method=flickr.photos.search");
		sb.append("&api_key=YOUR_FLICKR_API_KEY");
		sb.append("&safe_search=1");
		sb.append("&content_type=7");
		sb.append("&media=photos");
		sb.append("&format=json");
		sb.append("&nojsoncallback=1");
		sb.append("&privacy_filter=1");
		sb.append("&sort=interestingness-desc");

		// This reassigns the parameter, which shadows the field, so the stored query stays
		// unencoded.
		query = Uri.encode(query);

		sb.append("&text=").append(query);
		sb.append("&per_page=").append(pageSize);
		sb.append("&page=").append(page);

		return sb.toString();
	}
	
	/**
	 * Sets pageItemCount and totalPages from the response and returns how many photos were added.
	 * A JSON error partway through ends the loop but keeps the photos already added.
	 */
	private int parsePhotos(JSONObject json) {

		int count = 0;
		if (json != null) {
			
			try {

				JSONObject photosObject = json.getJSONObject("photos");
				JSONArray photoArray = photosObject.getJSONArray("photo");

				pageItemCount = photoArray.length();
				totalPages = photosObject.getInt("pages");
				
				FlickrPhoto p;
				JSONObject photoObject;
				String url, urlOfThumbnail;
				for (int j = 0, k = photoArray.length(); j < k; j++) {

					photoObject = photoArray.getJSONObject(j);

					p = parsePhoto(photoObject);
					if (p != null) {

						url = p.getLargeUrl();
						urlOfThumbnail = p.getMediumUrl();
						
						photos.add(url);
						count++;
						
						if (listener != null) {
							// The size is read after the add, so the first photo is reported as 1.
							listener.onPhotoAdded(urlOfThumbnail, url, photos.size());
						}
						
						if (cancelRequested) {
							break;
						}
					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

		}
		
		return count;
	}
	
	/**
	 * Uses 15-second connect and read timeouts and reads the whole body into one string. Returns
	 * null if connecting, reading or JSON parsing fails, or if stat is present and not "ok".
	 */
	private JSONObject fetchJson(String url) {

		JSONObject json = null;
		HttpURLConnection conn = null;

		try {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder strBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}

			reader.close();

			String jsonString = strBuilder.toString();

			json = new JSONObject(jsonString);

			String stat = json.getString("stat");
			if (stat != null) {
				if (stat.equals("ok") == false) {
					json = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return json;

	}
	
	/**
	 * Requests only currentPage, with 30 photos per page. The listener gets the page info and the
	 * count even when the fetch fails, in which case the count is 0.
	 */
	private final class PhotoSearchTask implements Runnable {
		
		@Override
		public void run() {
			
			pageItemCount = 0;
			loading = true;
			
			int start = currentPage, count = 30;
			String url = buildSearchUrl(query, start, count);
			
			JSONObject json = fetchJson(url);
			
			count = 0;
			if (json != null) {
				
				count = parsePhotos(json);
				
			}
			if (listener != null) {
				listener.onPageInfo(start, totalPages);
				listener.onSearchFinished(count);
			}
			
			loading = false;
		}
		
	}
	
	@Override
	public String getPhotoUrl(int page) {
		// Indexes into the stored large-image URLs and returns null past the end.
		return (page < photos.size()) ? photos.get(page) : null;
	}
	
	/**
	 * Polls every 100 ms until the worker thread ends. It then clears the flag so the next worker
	 * is not stopped at once.
	 */
	@Override
	public void cancelAndWait() {
		cancelRequested = true;
		while (worker != null && worker.isAlive()) {
			cancelRequested = true;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		cancelRequested = false;
	}
	
	@Override
	public void search(String query) {
		// Ensures at most one worker runs at a time before state is reset.
		if (worker != null) {
			cancelAndWait();
		}
		this.query = query;
		
		currentPage = 1;
		totalPages = 0;
		
		photos.clear();
		
		worker = new Thread(new PhotoSearchTask());
		worker.start();

	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean hasPage(int page) {
		return false;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

}
