/*
 * Runs the whole game on one screen by swapping content views: the AlbumChooser, then a Gallery
 * for bundled pictures, then the CustomPuzzleController setup, then a PuzzleBoardView. openAlbum
 * makes the ImageSource and sets level to 1. The setup's Play message stores the params and asks
 * the source for that level, and loadHandler turns the source's replies into a loading text, a
 * board or an error. A finished board increments level and loads the next one, and every way back
 * to the chooser releases the board and cancels a pending load.
 */
package com.melmetro.android.game.yopuzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetro.android.game.yopuzzle.source.ImageSource;
import com.melmetro.android.game.yopuzzle.view.PuzzleBoardView;
import com.melmetro.android.game.yopuzzleSunsets.R;

/**
 * The start: the album chooser, then the bundled-picture gallery, the custom setup and the game.
 */
public class PuzzleActivity extends Activity implements AlbumSelectionListener, GameHost, NetAlbum.Listener {

	static final int[] BUNDLED_PICTURES = { R.drawable.android, R.drawable.android2, R.drawable.android3 };

	AlbumChooser chooser;
	ImageSource source;
	/**
	 * The current album's level, counted from 1; the source loads the picture with this number.
	 */
	int level;
	CustomGameParams params;
	PuzzleBoardView boardView;

	/**
	 * The setup's messages: 0 plays with the settings in obj, 5 goes back to the chooser.
	 */
	final Handler setupHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Kept so that the next levels, started by the completion task, reuse the same
				// settings.
				params = (CustomGameParams) msg.obj;
				loadLevel();
			} else if (msg.what == 5) {
				showChooser();
			}
		}
	};

	/**
	 * The picture source's messages: 0 loading, 1 the bitmap, 2 failed, 8 no pictures.
	 */
	final Handler loadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TextView loading = new TextView(PuzzleActivity.this);
				loading.setText(R.string.text_loading);
				setContentView(loading);
				break;
			case 1:
				boardView = new PuzzleBoardView(PuzzleActivity.this);
				// The board runs this task when its drop handling finds the puzzle done, and the
				// next picture then opens with the same params.
				boardView.startGame((Bitmap) msg.obj, params, new Runnable() {
					@Override
					public void run() {
						level++;
						loadLevel();
					}
				});
				setContentView(boardView);
				break;
			case 2:
				// the loading screen has nothing more to show
				showMessage(R.string.msg_load_failed);
				showChooser();
				break;
			case 8:
				showMessage(R.string.msg_no_pictures);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings.getInstance(this).load();
		chooser = new AlbumChooser(this, this);
		setContentView(chooser.getView());

		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so both a missing and an
		// unconnected network pass 21.
		chooser.load((network != null && network.isConnected()) ? 0 : 21);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_albums);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_zone);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_account);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, whatever it is, first returns to the chooser. Its id (0, 4 or 2 as
		// added above) is then passed straight to chooser.load as the page to open.
		showChooser();
		chooser.load(item.getItemId());
		return true;
	}

	/**
	 * Called by the grid on the UI thread, and by the page's script on another.
	 */
	@Override
	@JavascriptInterface
	public void selected_album(final String albumId, final String title, final int albumType) {
		// Views may be touched only on the UI thread, so the script's call is posted there; the
		// grid's call, already on that thread, just runs a moment later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openAlbum(albumId, title, albumType);
			}
		});
	}

	void openAlbum(String albumId, String title, int albumType) {
		AlbumConfig config = new AlbumConfig(this, albumId, albumType);
		// A type 4 album starts a FlickrPhotoSource search for the title, and its setup waits for
		// onSearchFinished instead of opening below.
		if (albumType == 4) {
			FlickrPhotoSource photos = new FlickrPhotoSource();
			photos.listener = this;
			config.netAlbum = photos;
			photos.search(title);
		}
		// This is the last point at which the old source can be reached, because the field is
		// overwritten next.
		if (source != null) {
			source.cancelLoad();
		}
		source = ImageSource.create(this, config);
		level = 1;
		// create can return null. Only the toast then appears, and the chooser stays on screen.
		if (source == null) {
			showMessage(R.string.msg_no_source);
		} else if (albumType == 0) {
			showGallery();
		} else if (albumType != 4) {
			showSetup();
		}
	}

	/**
	 * The bundled pictures; a tap picks the level.
	 */
	void showGallery() {
		Gallery gallery = new Gallery(this);
		gallery.setAdapter(new ImageGalleryAdapter(this, BUNDLED_PICTURES));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				level = position + 1;
				showSetup();
			}
		});
		setContentView(gallery);
	}

	void showSetup() {
		View setup = getLayoutInflater().inflate(R.layout.custom_setup, null);
		// The controller is held by no field here; it reports Play and Back through setupHandler
		// and its clicks through this GameHost.
		new CustomPuzzleController(this, setup, setupHandler, this, 0);
		setContentView(setup);
	}

	void loadLevel() {
		releaseGame();
		View content = findViewById(android.R.id.content);
		// The source gets the content area's current size in pixels and replies through
		// loadHandler.
		source.startLoad(level, content.getWidth(), content.getHeight(), loadHandler);
	}

	void showChooser() {
		releaseGame();
		if (source != null) {
			source.cancelLoad();
		}
		setContentView(chooser.getView());
	}

	private void releaseGame() {
		if (boardView != null) {
			boardView.release();
			boardView = null;
		}
	}

	private void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The chooser's view has no parent only while some other screen is shown, so Back returns
		// to the chooser from any of them and otherwise acts as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && chooser.getView().getParent() == null) {
			showChooser();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onButtonClick() {
		if (AppSettings.getInstance(this).soundEnabled) {
			getWindow().getDecorView().playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	@Override
	public void onPhotoAdded(String thumbUrl, String url, int total) {
	}

	@Override
	public void onPageInfo(int page, int pages) {
	}

	/**
	 * The search's pictures are the album's levels: the setup opens once they are found.
	 */
	@Override
	public void onSearchFinished(final int count) {
		// This runs on the search's thread, so the screen change is posted to the UI thread; a
		// count of 0 gives only a toast and leaves the current screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					showSetup();
				} else {
					showMessage(R.string.msg_no_pictures);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		releaseGame();
		chooser.onDestroy();
		super.onDestroy();
	}
}
