/*
 * Passes the album page's load outcome back to the AlbumChooser by updating its loading flag,
 * loadState and loading indicator, and keeps every followed link in the same WebView.
 */
package com.melmetro.android.game.yopuzzle;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AlbumWebViewClient extends WebViewClient {
	final AlbumChooser chooser;

	AlbumWebViewClient(final AlbumChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A cancelled or failed load also finishes; its error stays shown.
		if (this.chooser.loading) {
			this.chooser.loadState = AlbumChooser.LOAD_SUCCESS;
			this.chooser.loading = false;
			this.chooser.setLoadingVisible(false);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.chooser.cancelLoad();
		this.chooser.showChoices();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// links open in the same view
		view.loadUrl(url);
		// Returning true tells the WebView that the URL is already handled, so it is not loaded a
		// second time.
		return true;
	}
}
