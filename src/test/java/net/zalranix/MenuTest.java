/*
 * Drives the options menu and checks what each item does. Save copies the shown picture to
 * external storage, and Set as Wallpaper builds a bitmap twice the screen width with the picture
 * on it. Rate and Other Apps open market addresses, or web addresses where nothing handles market
 * ones. External storage is pointed at a temporary folder, and the wallpaper is read back from
 * WallpaperManager's shadow.
 */
package net.zalranix;

import static net.zalranix.Start.color;
import static net.zalranix.Start.shows;
import static net.zalranix.Start.start;
import static net.zalranix.Start.tap;
import static net.zalranix.Start.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Each test gets a fresh folder as its SD card root, so files saved in one test never appear
	 * in another.
	 */
	@Rule
	public TemporaryFolder sdCard = new TemporaryFolder();

	static String opened(main activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		// getNextStartedActivity takes the intent off Robolectric's record of started activities,
		// so each call sees only the intent its own click started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	static Bitmap wallpaper(main activity) {
		// Item 1 is Set as Wallpaper; main must report success before the system wallpaper is read
		// back.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(
				WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void saveCopiesCurrentPictureToSdCard() throws Exception {
		// A mounted state, with the directory pointed at the temporary folder, lets main's save
		// write real files that the test can read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdCard.getRoot().toPath());
		main activity = start().get();
		// x = 300 is on the right half, so the tap steps to index 1, picc1; waiting until it shows
		// makes sure Save acts on that picture.
		tap(activity, 300);
		waitFor(() -> shows(activity.view, R.drawable.picc1));
		shadowOf(activity).clickMenuItem(0);
		assertEquals("Save to \"My WallPapers\" in SD Card Successful",
				ShadowToast.getTextOfLatestToast());
		// The picture at index 1 is saved as IronMan_2.jpg, and its bytes must equal the raw
		// resource's, which holds only if main writes them unchanged.
		File saved = new File(sdCard.getRoot(), "My WallPapers/IronMan_2.jpg");
		try (InputStream picture = activity.getResources().openRawResource(
				R.drawable.picc1)) {
			assertArrayEquals(picture.readAllBytes(),
					Files.readAllBytes(saved.toPath()));
		}
	}

	@Test
	public void saveWithoutSdCardWritesNothing() throws Exception {
		// With MEDIA_REMOVED, main does not save; the folder check shows it did not even create
		// the directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowEnvironment.setExternalStorageDirectory(sdCard.getRoot().toPath());
		main activity = start().get();
		shadowOf(activity).clickMenuItem(0);
		assertEquals("SD Card Not Found", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(sdCard.getRoot(), "My WallPapers").exists());
	}

	@Test
	public void wallpaperIsPictureAtScreenHeightCentredOnWhiteTwiceScreenWidth()
			throws Exception {
		main activity = start().get();
		canvas view = activity.view;
		waitFor(() -> shows(view, R.drawable.picc0));
		Bitmap wallpaper = wallpaper(activity);
		// width and height are the slideshow's own fields, and main sizes the wallpaper from them.
		int width = view.width, height = view.height;
		assertEquals(2 * width, wallpaper.getWidth());
		assertEquals(height, wallpaper.getHeight());
		// The picture is scaled to screen height, keeping its 200:300 shape, and centred on the
		// double-width bitmap. For a 320 by 470 view, scaled = 94000 / 300 = 313 and left = 320 -
		// 156 = 164, so the picture covers x 164 to 476.
		int scaled = 200 * height / 300, left = width - scaled / 2;
		assertEquals(Color.WHITE, wallpaper.getPixel(left - 1, 0));
		// These checks stay two or three pixels inside the picture's edges, where scaling may
		// blend its colour with the white.
		assertEquals(color(R.drawable.picc0), wallpaper.getPixel(left + 2, 2));
		assertEquals(color(R.drawable.picc0),
				wallpaper.getPixel(left + scaled - 3, height - 3));
		assertEquals(Color.WHITE, wallpaper.getPixel(left + scaled, height - 1));
	}

	@Test
	public void pictureOfScreenSizeIsCentredUnscaled() throws Exception {
		main activity = start().get();
		canvas view = activity.view;
		// Waits until the view has a width, then sets both sizes to the picture's own 200 by 300.
		waitFor(() -> view.width > 0);
		view.width = 200;
		view.height = 300;
		Bitmap wallpaper = wallpaper(activity);
		// At the picture's own size nothing is scaled: the picture fills x 100 to 299 of the
		// 400-wide bitmap, with white on both sides.
		assertEquals(400, wallpaper.getWidth());
		assertEquals(300, wallpaper.getHeight());
		assertEquals(Color.WHITE, wallpaper.getPixel(99, 150));
		assertEquals(color(R.drawable.picc0), wallpaper.getPixel(100, 0));
		assertEquals(color(R.drawable.picc0), wallpaper.getPixel(299, 299));
		assertEquals(Color.WHITE, wallpaper.getPixel(300, 150));
	}

	@Test
	public void rateOpensMarketPage() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// Item 2 is Rate.
		assertEquals("market://details?id=net.zalranix", opened(activity, 2));
	}

	@Test
	public void otherAppsOpensMarketSearch() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// Item 3 is Other Apps.
		assertEquals("market://search?q=pub:SampleStudio", opened(activity, 3));
	}

	@Test
	public void rateAndOtherAppsOpenWebWhereNothingOpensMarket() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// With activity checking on, Robolectric's startActivity throws when no activity resolves
		// the intent. Nothing handles market addresses here, so main has to fall back to the web
		// addresses.
		shadowOf(activity.getApplication()).checkActivities(true);
		String[] web = { "http://market.android.com/details?id=net.zalranix",
				"https://market.android.com/search?q=pub:SampleStudio" };
		for (String address : web) {
			// Registers a browser for each web address, so only those two intents resolve.
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse(address)), browser);
		}
		assertEquals(web[0], opened(activity, 2));
		assertEquals(web[1], opened(activity, 3));
	}
}
