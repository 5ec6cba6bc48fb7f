/*
 * Tests how the slideshow view steps, fades, auto-plays and changes speed. Some tests run the real
 * render thread through Start.start and poll what the surface shows. Others use still, where no
 * thread runs and each paint call draws one frame into the frame bitmap, so the view's state can
 * be checked after every frame. Input comes as taps, as key events sent through the window, or as
 * flags and fields set directly on the view.
 */
package net.zalranix;

import static net.zalranix.Start.color;
import static net.zalranix.Start.screen;
import static net.zalranix.Start.shows;
import static net.zalranix.Start.slideshow;
import static net.zalranix.Start.start;
import static net.zalranix.Start.tap;
import static net.zalranix.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
	/**
	 * The canvas c draws into this bitmap for the still tests, and the shown picture is read at
	 * its centre, (160, 235).
	 */
	final Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

	final Canvas c = new Canvas(frame);

	/** The slideshow with no surface, so no render thread: it paints when a test calls paint. */
	static canvas still() {
		// setup without Start.start never calls surfaceCreated, so no render thread is running.
		return slideshow(Robolectric.buildActivity(main.class).setup().get());
	}

	/** A D-pad press through the window, as a device delivers it. */
	static void press(main activity, int keyCode) {
		ViewRootImpl root = activity.getWindow().getDecorView()
				.getViewRootImpl();
		// Events sent through the view root are handled from the main looper, so idling it runs
		// them before the test checks the result.
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void autoPlayFadesInNextPictureOnceSpeedHasPassed() throws Exception {
		canvas view = start().get().view;
		// After speed ms have passed since last, the next frame starts a step.
		assertEquals(8000, view.speed);
		// Moving last back by a whole interval makes the render thread see the time as up, with no
		// eight-second wait.
		view.last -= view.speed;
		// changeing being false means the fade into picc1 has finished, not just begun.
		waitFor(() -> view.index == 1 && !view.changeing
				&& shows(view, R.drawable.picc1));
	}

	@Test
	public void tapsStepForwardOnRightHalfAndBackOnLeftHalf() throws Exception {
		main activity = start().get();
		canvas view = activity.view;
		tap(activity, 300);
		waitFor(() -> view.index == 1 && shows(view, R.drawable.picc1));
		tap(activity, 20);
		waitFor(() -> view.index == 0 && shows(view, R.drawable.picc0));
	}

	@Test
	public void dpadTogglesAutoPlayChangesSpeedAndSteps() throws Exception {
		main activity = start().get();
		canvas view = activity.view;
		// As on a device, the first press leaves touch mode and focuses the slideshow.
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The second centre press reaches the focused slideshow and turns auto-play off, and the
		// third press turns it on again.
		assertFalse(view.play);
		assertEquals("Auto-Play:Off", ShadowToast.getTextOfLatestToast());
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(view.play);
		assertEquals("Auto-Play:On", ShadowToast.getTextOfLatestToast());
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		// Up from the starting speed gives Normal, which by the table in
		// downAndUpStepTheSpeedFromEachSetting means the view starts at slow.
		assertEquals(view.normal, view.speed);
		assertEquals("Auto-Play Speed:Normal", ShadowToast.getTextOfLatestToast());
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Right and left step just as taps on the right and left halves do.
		waitFor(() -> view.index == 1 && shows(view, R.drawable.picc1));
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		waitFor(() -> view.index == 0 && shows(view, R.drawable.picc0));
	}

	@Test
	public void leavingStopsTheRenderThreadAndReturningStartsOneAgain()
			throws Exception {
		main activity = start().get();
		canvas view = activity.view;
		// Calling the callback directly, as Android does when the surface goes away, must stop the
		// render thread.
		view.surfaceDestroyed(view.holder);
		Thread.sleep(1000);
		Bitmap shown = screen(view);
		Thread.sleep(1000);
		// Every post stores a fresh copy, so getting the same Bitmap object a second later proves
		// that no frame was drawn.
		assertSame(shown, screen(view));
		// A new surfaceCreated must start a fresh thread, and the tap then proves that it draws.
		view.surfaceCreated(view.holder);
		tap(activity, 300);
		waitFor(() -> view.index == 1 && shows(view, R.drawable.picc1));
	}

	@Test
	public void steppingWrapsAtBothEndsAndIndexPicksDrawableInIdOrder() {
		canvas view = still();
		// left and right are one-shot requests that the next paint acts on; left from index 0
		// wraps to the last index, 47.
		view.left = true;
		view.paint(c);
		assertEquals(47, view.index);
		// Pictures follow drawable id order, which these asserts show to be the string order of
		// the names: picc9 comes last, and picc10 sits at index 2.
		assertEquals(R.drawable.picc9, view.getCurrent().drawableid);
		view.right = true;
		view.paint(c);
		assertEquals(0, view.index);
		// This right is taken while the first fade is still running, so index moves on to 2
		// without waiting for it.
		view.right = true;
		view.paint(c);
		view.right = true;
		view.paint(c);
		assertEquals(2, view.index);
		assertEquals(R.drawable.picc10, view.getCurrent().drawableid);
		// The paint above began the fade, and these alphas.length - 1 frames finish it, so frame
		// then holds picc10 alone.
		for (int i = 1; i < view.alphas.length; i++) {
			view.paint(c);
		}
		assertEquals(color(R.drawable.picc10), frame.getPixel(160, 235));
	}

	@Test
	public void fadeRunsTheStepsOfAlphasThenNewPictureStands() {
		canvas view = still();
		view.right = true;
		// For alphas.length - 1 frames the fade runs, ending on its last step without being over.
		for (int i = 1; i < view.alphas.length; i++) {
			view.paint(c);
			assertTrue(view.changeing);
		}
		assertEquals(view.alphas.length - 1, view.alphaindex);
		// One more frame ends the fade: currentImg becomes the very object that was nextimg, and
		// later frames keep drawing it.
		view.paint(c);
		assertFalse(view.changeing);
		assertSame(view.nextimg, view.currentImg);
		assertEquals(color(R.drawable.picc1), frame.getPixel(160, 235));
		view.paint(c);
		assertEquals(color(R.drawable.picc1), frame.getPixel(160, 235));
	}

	@Test
	public void autoPlayWaitsForSpeedWrapsAfterLastAndStopsWhileOff() {
		canvas view = still();
		// Two seconds of the interval still remain, so nothing changes.
		view.last = System.currentTimeMillis() - view.speed + 2000;
		view.paint(c);
		assertEquals(0, view.index);
		assertFalse(view.changeing);
		// From the last index with the interval passed, auto-play wraps to 0 and starts a fade.
		view.index = 47;
		view.last = System.currentTimeMillis() - view.speed - 1;
		view.paint(c);
		assertEquals(0, view.index);
		assertTrue(view.changeing);
		// With play off, not even a last of 0, long past, gives a step.
		view.play = false;
		view.last = 0;
		view.paint(c);
		assertEquals(0, view.index);
	}

	@Test
	public void downAndUpStepTheSpeedFromEachSetting() {
		canvas view = still();
		int down = KeyEvent.KEYCODE_DPAD_DOWN, up = KeyEvent.KEYCODE_DPAD_UP;
		// Each row holds the key, the speed before and the speed expected. Down goes fast, then
		// normal, then slow, up goes back the other way, and both stop at the end setting.
		int[][] steps = { { down, view.fast, view.normal },
				{ down, view.normal, view.slow }, { down, view.slow, view.slow },
				{ up, view.slow, view.normal }, { up, view.normal, view.fast },
				{ up, view.fast, view.fast } };
		String[] toasts = { "Normal", "Slow", "Slow", "Normal", "Fast", "Fast" };
		for (int i = 0; i < steps.length; i++) {
			view.speed = steps[i][1];
			// onKeyDown is called directly, so unlike press it needs no focus.
			view.onKeyDown(steps[i][0], new KeyEvent(KeyEvent.ACTION_DOWN,
					steps[i][0]));
			assertEquals(steps[i][2], view.speed);
			assertEquals("Auto-Play Speed:" + toasts[i],
					ShadowToast.getTextOfLatestToast());
		}
	}
}
