/*
 * Tests of the ImageSource kinds and BitmapSampler. A load gets a level, a box size and a Handler
 * on the main looper; load() idles that looper until a final code arrives, and the test checks the
 * codes in order and the bitmap's size, which the sources scale to the largest size that fits the
 * box. Pictures come from the app's resources, from files written to external storage or the files
 * directory, from StubServer and from a ContentProvider registered under the media store's
 * authority.
 */
package com.melmetro.android.game.yopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.melmetro.android.game.yopuzzle.source.ImageSource;
import com.melmetro.android.game.yopuzzle.source.WebSource;
import com.melmetro.android.game.yopuzzle.util.BitmapSampler;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SourceTest {

	/** The messages a load sends, in order: 0 loading, 1 the bitmap, 2 failed, 8 no pictures. */
	static class Messages extends Handler {
		/**
		 * Codes in arrival order; bitmap keeps the object of the last code 1.
		 */
		final List<Integer> what = new ArrayList<Integer>();
		Bitmap bitmap;

		Messages() {
			// Bound to the main looper, so messages are handled only when the test idles it.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			what.add(msg.what);
			if (msg.what == 1) {
				bitmap = (Bitmap) msg.obj;
			}
		}
	}

	/** The media provider that a device supplies: pictures of one album each. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Each entry is bucket id, a text returned for every other column asked for, and the file
		 * path.
		 */
		static final List<String[]> images = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] image : images) {
				// Any selection is taken as a match on the bucket id in args[0], whatever its
				// text; with no selection every picture is returned.
				if (selection == null || image[0].equals(args[0])) {
					List<String> row = new ArrayList<String>();
					for (String column : projection) {
						row.add(column.equals(MediaStore.Images.Media.DATA) ? image[2]
								: column.equals(MediaStore.Images.Media.BUCKET_ID) ? image[0] : image[1]);
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	static Messages load(ImageSource source, int level, int width, int height) throws Exception {
		Messages messages = new Messages();
		source.startLoad(level, width, height, messages);
		// Codes 1, 2 and 8 end a load, 0 alone does not; the wait gives up after 200 rounds of 20
		// ms.
		for (int i = 0; i < 200 && !(messages.what.contains(1) || messages.what.contains(2) || messages.what.contains(8)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages;
	}

	static void waitFor(List<String> heard, String last) throws Exception {
		// Never idles the main looper, so only calls made directly from other threads reach heard
		// meanwhile.
		for (int i = 0; i < 200 && !heard.contains(last); i++) {
			Thread.sleep(20);
		}
	}

	static ImageSource source(int type, String id) {
		// Type numbers used here: 0 bundled, 1 a folder, 2 a web album, 3 a device album, 4 zone,
		// 5 a single server picture.
		return ImageSource.create(RuntimeEnvironment.getApplication(), new AlbumConfig(RuntimeEnvironment.getApplication(), id, type));
	}

	static File picture(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The bundled picture (240 x 320) fills the box, as large as fits. */
	@Test
	public void bundledPictureFitsTheBox() throws Exception {
		// 240 x 320 into 480 x 800 scales by min(2, 2.5) = 2, giving 480 x 640; into 300 x 200 by
		// min(1.25, 0.625), giving 150 x 200.
		Messages messages = load(source(0, "bundled"), 1, 480, 800);
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(480, messages.bitmap.getWidth());
		assertEquals(640, messages.bitmap.getHeight());

		messages = load(source(0, "bundled"), 3, 300, 200);
		assertEquals(150, messages.bitmap.getWidth());
		assertEquals(200, messages.bitmap.getHeight());
	}

	@Test
	public void favoritesFolderPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 x 50 into 200 x 200 scales by min(2, 4) = 2, giving 200 x 100.
		picture(new File(Environment.getExternalStorageDirectory(), "YoPuzzle2/favorites"), "a.png", 100, 50);
		Messages messages = load(source(1, "favorites"), 1, 200, 200);
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(200, messages.bitmap.getWidth());
		assertEquals(100, messages.bitmap.getHeight());
	}

	/** An empty source says so and loads nothing; a file that is no picture fails. */
	@Test
	public void emptyAndUndecodableSources() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty folder gives only 8; a file that is no picture still counts, so the load starts
		// (0) and then fails (2).
		assertEquals(List.of(8), load(source(1, "favorites"), 1, 200, 200).what);

		File favorites = new File(Environment.getExternalStorageDirectory(), "YoPuzzle2/favorites");
		favorites.mkdirs();
		new FileOutputStream(new File(favorites, "notes.txt")).close();
		assertEquals(List.of(0, 2), load(source(1, "favorites"), 1, 200, 200).what);
	}

	/** A web album comes from the game's server, then from its cache, and fails past its end. */
	@Test
	public void webAlbumThroughServerAndCache() throws Exception {
		ImageSource source = source(2, "sunsets");
		Messages messages = load(source, 1, 400, 300);
		// After level 1 the source fetches level 2 into its cache by itself; the loop waits up to
		// about 4 s for that file.
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(400, messages.bitmap.getWidth());
		// the source goes on to fetch the next level into its cache
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunsets/2.jpg");
		for (int i = 0; i < 200 && !cached.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(cached.exists());

		// A new source finds level 2; level 3 fails since the server answers 404 past the album's
		// pictures.
		messages = load(source(2, "sunsets"), 2, 200, 150);
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(List.of(0, 2), load(source(2, "sunsets"), 3, 200, 150).what);
	}

	/** A level asked for again once the preloading thread has checked it still arrives. */
	@Test
	public void levelAskedForAfterItsPreloadCheckArrives() throws Exception {
		// checked opens at the preloading thread's second isPreloadEnabled call and holds that
		// thread until asked reaches zero, at the second startLoad, the one for level 2; so level
		// 2 is asked for only after its preload check has passed, and must still arrive.
		final CountDownLatch checked = new CountDownLatch(1), asked = new CountDownLatch(2);
		ImageSource source = new WebSource(RuntimeEnvironment.getApplication(), new AlbumConfig(RuntimeEnvironment.getApplication(), "sunsets", 2)) {
			int preloads;

			@Override
			public void startLoad(int level, int maxWidth, int maxHeight, Handler listener) {
				super.startLoad(level, maxWidth, maxHeight, listener);
				asked.countDown();
			}

			@Override
			public boolean isPreloadEnabled() {
				if (++preloads == 2) {
					// level 2 has been checked and passed over; the thread waits before moving on
					checked.countDown();
					try {
						asked.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				return true;
			}
		};
		assertEquals(List.of(0, 1), load(source, 1, 400, 300).what);
		assertTrue(checked.await(5, TimeUnit.SECONDS));
		assertEquals(List.of(0, 1), load(source, 2, 400, 300).what);
	}

	@Test
	public void deviceAlbumPicture() throws Exception {
		File file = picture(RuntimeEnvironment.getApplication().getFilesDir(), "p.png", 60, 60);
		MediaProvider.images.add(new String[] { "42", "Camera", file.getAbsolutePath() });
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ImageSource source = source(3, "42");
		// One row in bucket 42 gives one level; the 60 x 60 picture doubles to fill 120 x 120.
		assertEquals(1, source.getLevelCount());
		Messages messages = load(source, 1, 120, 120);
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(120, messages.bitmap.getWidth());
	}

	@Test
	public void singlePictureFromServer() throws Exception {
		Messages messages = load(source(5, "bottle1"), 1, 150, 200);
		assertEquals(List.of(0, 1), messages.what);
		assertEquals(150, messages.bitmap.getWidth());
		// An unknown id gets a 404, so the load starts and then fails.
		assertEquals(List.of(0, 2), load(source(5, "missing"), 1, 150, 200).what);
	}

	/** The photo search finds the service's pictures by name; NetSource then loads them. */
	@Test
	public void photoSearchThenNetSource() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// The listener hears each photo with the running total, then the page info, then the
		// count.
		FlickrPhotoSource photos = new FlickrPhotoSource();
		photos.listener = new NetAlbum.Listener() {
			public void onPhotoAdded(String thumbUrl, String url, int total) { heard.add("photo " + total); }
			public void onPageInfo(int page, int pages) { heard.add("page " + page + "/" + pages); }
			public void onSearchFinished(int count) { heard.add("finished " + count); }
		};
		photos.search("sunset");
		waitFor(heard, "finished 2");
		assertEquals(List.of("photo 1", "photo 2", "page 1/1", "finished 2"), heard);
		// URLs are built from farm 1, server "stub", the photo's id and secret, and the _c size.
		assertTrue(photos.getPhotoUrl(0).matches("https://farm1\\.staticflickr\\.com/stub/sunset_beach_\\w+_c\\.jpg"));

		AlbumConfig config = new AlbumConfig(RuntimeEnvironment.getApplication(), "zone", 4);
		// The zone source takes its pictures from netAlbum; level 2 is the second photo.
		config.netAlbum = photos;
		Messages messages = load(ImageSource.create(RuntimeEnvironment.getApplication(), config), 2, 200, 150);
		assertEquals(List.of(0, 1), messages.what);

		heard.clear();
		// Clearing first lets waitFor see only this search; no match gives zero pages and no photo
		// events.
		photos.search("nothing");
		waitFor(heard, "finished 0");
		assertEquals(List.of("page 1/0", "finished 0"), heard);
	}

	@Test
	public void sampleSizeKeepsPictureAtLeastTheTarget() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.outWidth = 1000;
		opts.outHeight = 800;
		// Sample 4 makes 1000 x 800 into 250 x 200, still at least 240 x 200; for 201 high it
		// gives 200, too small, and 2 is chosen though 3 would fit, so the size moves by doubling.
		// Width 1000 allows no reduction, so 1.
		assertEquals(4, BitmapSampler.computeSampleSize(opts, 240, 200));
		assertEquals(2, BitmapSampler.computeSampleSize(opts, 240, 201));
		assertEquals(1, BitmapSampler.computeSampleSize(opts, 1000, 10));
	}
}
