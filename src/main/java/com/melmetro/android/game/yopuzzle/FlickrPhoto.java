/*
 * Holds the id, secret, server and farm of one photo parsed from a search result. It turns them
 * into static image URLs that differ only in their size suffix.
 */
package com.melmetro.android.game.yopuzzle;

class FlickrPhoto {

	final FlickrPhotoSource owner;
	
	public String id, secret, server;

	public int farm;

	FlickrPhoto(FlickrPhotoSource owner) {
		this.owner = owner;
		id = null;

		secret = null;

		server = null;

		farm = 0;
	}

	/**
	 * The farm number goes into the host name, and the path is server, then id_secret_tag.jpg.
	 */
	private String buildUrl(int farm, String server, String id, String secret, String tag) {

		StringBuilder sb = new StringBuilder("https://farm");
		sb.append(farm).append(".staticflickr.com/");
		sb.append(server).append("/").append(id).append("_");
		sb.append(secret).append("_").append(tag).append(".jpg");

		return sb.toString();
	}

	public String getLargeUrl() {

		return buildUrl(farm, server, id, secret, "c");
	}
	
	public String getMediumUrl() {

		return buildUrl(farm, server, id, secret, "m");
	}

}
