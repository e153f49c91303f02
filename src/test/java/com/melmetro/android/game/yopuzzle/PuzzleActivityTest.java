/*
 * Robolectric tests of the album chooser that PuzzleActivity opens on: a WebView for album pages,
 * a grid of default albums and a ViewFlipper whose child 0 shows loading, 1 a load error with a
 * reload button and 2 the offline notice. The tests call the WebView client's callbacks by hand
 * and advance the main looper's clock to reach timeouts. StubServer, started once before the
 * class, answers the activity's network requests. Other tests follow the ways out of the chooser:
 * menu pages, network settings, grid to gallery to setup, and albums picked by the page's script.
 */
package com.melmetro.android.game.yopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.melmetro.android.game.yopuzzleSunsets.R;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

	ActivityController<PuzzleActivity> controller;
	PuzzleActivity activity;
	WebView web;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void start() {
		// The controller is kept so that a key can later be sent to the activity.
		controller = Robolectric.buildActivity(PuzzleActivity.class).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.web_albums);
	}

	View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	ViewFlipper flipper() {
		return activity.findViewById(R.id.LoadWebFlipper);
	}

	/** The start: the album chooser with its grid of default albums; its screen goes to a PNG. */
	@Test
	public void opensOnAlbumChooser() throws Exception {
		assertEquals(activity.chooser.getView(), content());
		GridView grid = activity.findViewById(R.id.gridview_default_albums);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Sunsets", ((AlbumInfo) grid.getAdapter().getItem(0)).title);

		View root = activity.getWindow().getDecorView();
		// The decor view is drawn into a bitmap of its laid-out size and written to
		// target/first-screen.png, replacing any earlier file; nothing in it is asserted.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/first-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + png.getAbsolutePath());
	}

	/** Page 0 loads its resolved URL, then shows the page when it finishes. */
	@Test
	public void showsAlbumPageWhenLoaded() {
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL is UrlResolver's form of the hot-albums address.
		assertEquals(UrlResolver.resolve(activity, "https://www.albums.example/m/albums_v3/hot"), url);
		assertTrue(url.endsWith("&lang=en"));
		// Until the page reports back, the flipper stays visible on child 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, flipper().getDisplayedChild());
		assertEquals(View.VISIBLE, flipper().getVisibility());

		// Robolectric's WebView records loaded URLs without fetching them, so the test calls
		// onPageFinished itself; this shows the page and hides the flipper.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, flipper().getVisibility());

		// a loaded page is not loaded again
		activity.chooser.load(0);
		assertEquals(AlbumChooser.LOAD_SUCCESS, activity.chooser.loadState);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	/** A timeout shows the error with the reload countdown; the button reloads once enabled. */
	@Test
	public void timeoutShowsErrorAndReloads() {
		// After 20 s of looper time without a finished page the load times out: state returns to
		// LOAD_NOTSTARTED and the error child shows a disabled button counting down from 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(AlbumChooser.LOAD_NOTSTARTED, activity.chooser.loadState);
		assertEquals(1, flipper().getDisplayedChild());
		assertEquals(View.VISIBLE, flipper().getVisibility());
		Button reload = activity.findViewById(R.id.BtnReload);
		assertFalse(reload.isEnabled());
		assertEquals("Reload (10)", reload.getText().toString());

		// Ten more seconds end the countdown; the timeout cleared currentUrl, and the click sets
		// it again and loads exactly that URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(reload.isEnabled());
		assertEquals("Reload", reload.getText().toString());
		assertNull(activity.chooser.currentUrl);
		reload.performClick();
		assertEquals(AlbumChooser.LOAD_STARTED, activity.chooser.loadState);
		assertEquals(activity.chooser.currentUrl, shadowOf(web).getLastLoadedUrl());
	}

	/** A load error shows the error child too. */
	@Test
	public void loadErrorShowsError() {
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", activity.chooser.currentUrl);
		assertEquals(1, flipper().getDisplayedChild());
		assertEquals(View.VISIBLE, flipper().getVisibility());
	}

	/** Started offline, page 21 loads nothing and shows the offline notice over the grid with its pictures. */
	@Test
	public void offlineStartLoadsNothing() {
		// The network is cleared before a second activity is built, so it starts offline;
		// activity, and with it flipper(), now refer to that one.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the chooser takes album type 21, starts no load and shows child 2 while the
		// grid stays visible; index 1 of the compound drawables is the top one, the album's
		// picture.
		assertEquals(21, activity.chooser.getAlbumType());
		assertEquals(AlbumChooser.LOAD_NOTSTARTED, activity.chooser.loadState);
		assertEquals(2, flipper().getDisplayedChild());
		GridView grid = activity.findViewById(R.id.gridview_default_albums);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertNotNull(((TextView) grid.getChildAt(0)).getCompoundDrawables()[1]);
	}

	@Test
	public void menuOpensZoneAndAccountPages() {
		// Item 4 loads the zone page and hides the grid; item 2 loads the account page.
		shadowOf(activity).clickMenuItem(4);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.albums.example/m/zone_v1/home?"));
		assertEquals(View.GONE, activity.findViewById(R.id.gridview_default_albums).getVisibility());
		shadowOf(activity).clickMenuItem(2);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.albums.example/m/account_v1/info?"));
	}

	@Test
	public void networkButtonOpensSettings() {
		activity.findViewById(R.id.BtnSetNet).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** A grid tap on the bundled album opens the gallery, whose tap picks the level. */
	@Test
	public void gridTapOpensGalleryThenSetup() {
		GridView grid = activity.findViewById(R.id.gridview_default_albums);
		// Position 0 is the bundled album: a Gallery over a ResourceSource with three pictures,
		// where tapping position 2 sets level 3 and opens setup.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(content() instanceof Gallery);
		assertTrue(activity.source instanceof com.melmetro.android.game.yopuzzle.source.ResourceSource);
		Gallery gallery = (Gallery) content();
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 2, 2);
		assertEquals(3, activity.level);
		assertTrue(activity.findViewById(R.id.BtnPlayCustom) != null);

		// Back from setup returns straight to the chooser, skipping the gallery.
		controller.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(activity.chooser.getView(), content());
	}

	/** The page's script picks a web album, off the UI thread. */
	@Test
	public void scriptSelectionOpensSetup() throws Exception {
		// Called from another thread as a page script would call it; after join, idling the main
		// looper runs what the call posted, which opens setup with a WebSource.
		Thread script = new Thread(() -> activity.selected_album("sunsets", "Sunsets", 2));
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.melmetro.android.game.yopuzzle.source.WebSource", activity.source.getClass().getName());
		assertEquals("sunsets", activity.source.albumKey());
		assertTrue(activity.findViewById(R.id.BtnPlayCustom) != null);
	}

	/** A zone album searches photos by its title; the setup opens once they are found. */
	@Test
	public void zoneAlbumSearchesPhotos() throws Exception {
		// Type 4 with title "sunset" starts a photo search against StubServer; the loop waits up
		// to about 4 s for setup, and the two photos found become two levels.
		activity.selected_album("zone", "sunset", 4);
		for (int i = 0; i < 200 && activity.findViewById(R.id.BtnPlayCustom) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.findViewById(R.id.BtnPlayCustom) != null);
		assertEquals(2, activity.source.getLevelCount());
	}
}
