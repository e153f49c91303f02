/*
 * Builds the album-choice screen from one inflated layout: a WebView for a remote album page, a
 * grid of built-in albums for types 0 and 21, a ViewFlipper of status panels, and reload and
 * network buttons. load() picks a page for the type, cancels any pending load, starts the WebView,
 * and posts ShowErrorTask at once and TimeoutTask after 20 s. A timeout ends in showChoices(),
 * which shows flipper child 1 and starts CountdownTask on the reload button. The helper classes
 * share state through the package-private fields.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.melmetro.android.game.yopuzzleSunsets.R;

/**
 * Implements album chooser.
 */
public class AlbumChooser {
	// constants
	static final int LOAD_NOTSTARTED = -1;
	static final int LOAD_STARTED = 0;
	static final int LOAD_TIMEOUT = 1;
	static final int LOAD_SUCCESS = 2;

	WebView 			webView;
	Context 			context;
	private View 		view;
	private View.OnClickListener clickListener = new ButtonClickListener(this);
	private GridView albumGrid;
	private AlbumGridAdapter adapter;
	int loadState = LOAD_NOTSTARTED;
	boolean loading = false;
	String currentUrl;
	
	@SuppressWarnings("unused")
	private AppSettings settings;
	private ViewFlipper flipper;
	private View loadingView;
	/**
	 * Type of the last page requested; it is -1 before the first load() and after reload(), so the
	 * same-type check in load() cannot match.
	 */
	private int	albumType;
	/**
	 * Each task is a single instance kept for the chooser's life, so cancelLoad() can remove its
	 * posted callbacks by identity.
	 */
	private Runnable errorCheckTask = new ShowErrorTask(this);
	private Runnable timeoutTask = new TimeoutTask(this);
	private Runnable countdownTask = new CountdownTask(this);
	private Button netButton;
	// external objects
	AlbumSelectionListener listener;
	Button reloadButton;

	
	public AlbumChooser(Context context, AlbumSelectionListener listener) {

		this.context = context;
		this.settings = AppSettings.getInstance(this.context);
		this.listener = listener;
		this.albumType = -1;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.choice_album, null, false);
		
		this.webView = view.findViewById(R.id.web_albums);
		this.webView.setWebViewClient(new AlbumWebViewClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		// Exposes the listener to page JavaScript as yopuzzle, so the remote page can report a
		// choice through the same listener the grid uses.
		this.webView.addJavascriptInterface(this.listener, "yopuzzle");
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setOnTouchListener(new TouchFocusListener(this));
        
		this.loadingView = view.findViewById(R.id.loading_scrl_view);

		// load album chooser
		this.albumGrid = this.view.findViewById(R.id.gridview_default_albums);
		this.loadingView.setVisibility(View.GONE);
		this.adapter = new AlbumGridAdapter(this, this.context);
		this.albumGrid.setAdapter(this.adapter);
		this.albumGrid.setOnItemClickListener(new AlbumClickListener(this));
		
		this.flipper = this.view.findViewById(R.id.LoadWebFlipper);
		this.flipper.setVisibility(View.GONE);
		
		this.flipper.setClickable(true);

		this.reloadButton = this.view.findViewById(R.id.BtnReload);
		this.reloadButton.setOnClickListener(clickListener);
				
		this.netButton = this.view.findViewById(R.id.BtnSetNet);
		this.netButton.setOnClickListener(clickListener);
	
	}
	
	
	/**
	 * Both branches leave child 0 displayed; true fades the flipper in over a hidden WebView,
	 * false fades it out and slides loadingView out and the WebView in.
	 */
	void setLoadingVisible(boolean loading) {
		if (loading) {
			Animation fadeIn = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
			this.flipper.setAnimation(fadeIn);
			this.flipper.setDisplayedChild(0);
			this.flipper.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
		} else {
			Animation fadeOut = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
			this.flipper.setAnimation(fadeOut);
			this.flipper.setDisplayedChild(0);
			this.flipper.setVisibility(View.GONE);

			Animation pushUpOut = AnimationUtils.loadAnimation(this.context, R.anim.push_up_out);
			this.loadingView.setAnimation(pushUpOut);
			this.loadingView.setVisibility(View.GONE);
			Animation pushUpIn = AnimationUtils.loadAnimation(this.context, R.anim.push_up_in);
			this.webView.setAnimation(pushUpIn);
			this.webView.setVisibility(View.VISIBLE);
		}
	}
	
	final void showChoices() {
		// Returning early when child 1 is already visible keeps countdownTask from being posted a
		// second time, which would queue a second chain of runs and count down twice per second.
		if (this.flipper.getDisplayedChild() == 1 && this.flipper.getVisibility() == View.VISIBLE) {
			// do nothing. the flipper is already displaying error.
		} else {
			flipper.setDisplayedChild(1);
			flipper.setVisibility(View.VISIBLE);
			this.webView.post(countdownTask);
			loadingView.clearAnimation();
			if (this.albumType == 0 || this.albumType == 21) {
				this.albumGrid.setVisibility(View.VISIBLE);
				
			} else {
				this.albumGrid.setVisibility(View.GONE);
			}
		}
	}
	
	public View getView() {
		return this.view;
	}

	/**
	 * @param albumType
	 */
	public void load(int albumType) {
		String	url = null;
		
		// Only types 4, 2, 0 and 21 have a page; any other type leaves url null and the call does
		// nothing, not even cancelling a running load.
		switch (albumType) {
			case 4: 
				url = "https://www.albums.example/m/zone_v1/home";
				break;
			case 2: 
				url = "https://www.albums.example/m/account_v1/info";
				break;
			case 0: 
				url = "https://www.albums.example/m/albums_v3/hot";
				break;
			case 21: 
				url = "https://www.albums.example/m/albums_v3/hot";
				break;
		}
		
		if (url != null) {
			url = UrlResolver.resolve(this.context, url);
			
			// A repeat of the same type reloads only when the WebView's address no longer starts
			// with the page's base (see forceRefresh) and the last load did not succeed.
			if (this.albumType == albumType && (!forceRefresh(url) || this.loadState == LOAD_SUCCESS)) {
				// do nothing if the page is already shown or has loaded
				
			} else {
				cancelLoad();
				this.albumType = albumType;
				this.currentUrl = url;
				this.webView.clearHistory();
				
				flipper.clearAnimation();
				flipper.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);

				
				this.loading = true;
				// Type 21 loads no page: loadState stays LOAD_NOTSTARTED from cancelLoad(), no
				// timeout is armed, and flipper child 2 is shown with the grid instead.
				if (this.albumType != 21) {
					this.webView.clearView();
					this.webView.loadUrl(url);
					this.loadState = LOAD_STARTED;
				
					// show the loading indicator while the page is loading
					this.webView.post(this.errorCheckTask);
					
					// if progress is still below 60 after 20 seconds, cancel this loading
					this.webView.postDelayed(this.timeoutTask, 20000);
				
					this.adapter.setLoading(true);
				
				} else {
					this.adapter.setLoading(false);
					flipper.setDisplayedChild(2);
					flipper.setVisibility(View.VISIBLE);
				}
				
				loadingView.clearAnimation();
				loadingView.setVisibility(View.VISIBLE);
				
				if (this.albumType == 0 || this.albumType == 21) {
					this.albumGrid.setVisibility(View.VISIBLE);
					
				} else {
					this.albumGrid.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * @param newUrl
	 * @return false if the current url starts with the base of newUrl. true otherwise
	 */
	private boolean forceRefresh(String newUrl) {
		String curUrl = this.webView.getUrl();

		// drop the last two characters when text follows the last '/'
		int lastSlash = newUrl.lastIndexOf('/');
		int trim = lastSlash > 4 && lastSlash < newUrl.length() - 1 ? 2 : 0;
		
		String baseUrl = newUrl.substring(0, newUrl.length() - trim);
		
		// A WebView with no address yet always forces a refresh.
		if (curUrl != null && curUrl.startsWith(baseUrl)) {
			return false;
		} else {
			return true;
		}
	}
	
	public int getAlbumType() {
		return this.albumType;
	}
	
	public void cancelLoad() {
		this.webView.removeCallbacks(this.errorCheckTask);
		this.webView.removeCallbacks(this.timeoutTask);
		this.loading = false;
		this.loadState = LOAD_NOTSTARTED;
		this.webView.stopLoading();
	}
	
	public void reload() {
		// Clearing albumType first defeats the same-type check in load(), so the current page
		// always loads again; a chooser that never loaded passes -1, which load() ignores.
		int nType = this.albumType;
		this.albumType = -1;
		load(nType);
	}
	
	public void onDestroy() {
	}	
}
