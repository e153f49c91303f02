/*
 * Builds a service address with the package name and language, e.g. a base u on an English device
 * gives u?app= followed by the package and then &lang=en.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;

import java.util.Locale;

/**
 * Appends the app's query to a service URL, so that callers can add their own "&name=value".
 */
public class UrlResolver {

	/**
	 * The query ends with the device's language, a two-letter code.
	 */
	public static String resolve(Context context, String url) {
		return url + "?app=" + context.getPackageName() + "&lang=" + Locale.getDefault().getLanguage();
	}
}
