/*
 * Checks how main starts up and how it handles its menu, activity results and ad callbacks. It
 * checks that the window is full screen with no title, that the first picture is drawn centred on
 * black, that the menu has five items, that Exit finishes, and that a return from the ad rebuilds
 * the layout. Tests that read pixels go through Start.start, so the render thread draws into a
 * bitmap they can poll. The other tests only set up the activity.
 */
package net.zalranix;

import static net.zalranix.Start.color;
import static net.zalranix.Start.screen;
import static net.zalranix.Start.slideshow;
import static net.zalranix.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/** main, counting the layouts it sets. */
	public static class Counted extends main {
		/**
		 * Raised by every setContentView call, including those main makes during setup, so a test
		 * can count how often the layout was built.
		 */
		int layouts;

		@Override
		public void setContentView(int layoutResID) {
			layouts++;
			// Passing on to main keeps the real layout in place, so slideshow still finds the
			// view.
			super.setContentView(layoutResID);
		}
	}

	@Test
	public void startsFullScreenAndDrawsFirstPictureCentredOnBlack()
			throws Exception {
		main activity = Start.start().get();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		assertEquals(fullScreen, window.getAttributes().flags & fullScreen);
		assertEquals("Press \"Menu\" if want to save or set as wallpaper",
				ShadowToast.getTextOfLatestToast());
		canvas view = slideshow(activity);
		assertSame(view, activity.view);
		// The render thread posts frames on its own schedule, so the test polls until the first
		// frame exists instead of reading at once.
		waitFor(() -> screen(view) != null);
		Bitmap screen = screen(view);
		// The picture is 200 by 300 and centred, so its top-left corner lies half that size back
		// from the middle; on a 320 by 470 screen that corner is (60, 85).
		int left = screen.getWidth() / 2 - 100, top = screen.getHeight() / 2 - 150;
		// The pixels just outside the corners are black and those on them are the picture's
		// colour, so a shift or resize of one pixel fails.
		assertEquals(Color.BLACK, screen.getPixel(left - 1, top));
		assertEquals(color(R.drawable.picc0), screen.getPixel(left, top));
		assertEquals(color(R.drawable.picc0), screen.getPixel(left + 199, top + 299));
		assertEquals(Color.BLACK, screen.getPixel(left + 199, top + 300));
	}

	@Test
	public void menuHasFiveItemsWithIcons() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		Menu menu = new RoboMenu(activity);
		// Filling a RoboMenu builds the menu without a window, and the items can then be found by
		// ids 0 to 4 in title order.
		activity.onCreateOptionsMenu(menu);
		String[] titles = { "Save", "Set as Wallpaper", "Rate", "Other Apps", "Exit" };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.findItem(i).getTitle().toString());
			assertNotNull(menu.findItem(i).getIcon());
		}
	}

	@Test
	public void exitFinishes() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// Item 4 is Exit.
		shadowOf(activity).clickMenuItem(4);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingAdAndReturnFromAdShowLayoutMainAgain() {
		Counted activity = Robolectric.buildActivity(Counted.class).setup().get();
		// Setup sets a layout twice: the interstitial stub reports at once that no ad came, and
		// main then sets layout main again.
		assertEquals(2, activity.layouts);
		canvas first = slideshow(activity);
		// A result without the admob_activity extra leaves the first slideshow in place.
		activity.onActivityResult(0, Activity.RESULT_OK, null);
		assertSame(first, slideshow(activity));
		// With the extra set, main lays out main again, so a new slideshow view replaces the
		// first.
		activity.onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra("admob_activity", true));
		assertNotSame(first, slideshow(activity));
		// Each of the four banner callbacks gets null here and must write exactly one log line
		// under tag ad.
		activity.onReceiveAd(null);
		activity.onFailedToReceiveAd(null);
		activity.onReceiveRefreshedAd(null);
		activity.onFailedToReceiveRefreshedAd(null);
		assertEquals(4, ShadowLog.getLogsForTag("ad").size());
	}

	@Test
	public void pocketRandomStaysInItsRanges() {
		// Over 5000 draws an off-by-one at either end would very likely show: the one-argument
		// form stays below its bound, while the two-argument form includes both ends.
		for (int i = 0; i < 5000; i++) {
			int r = main.PocketRandom.getRandValue(5);
			assertTrue(r >= 0 && r < 5);
			r = main.PocketRandom.getRandValue(10, 20);
			assertTrue(r >= 10 && r <= 20);
		}
	}
}
