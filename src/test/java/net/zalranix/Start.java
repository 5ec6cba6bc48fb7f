/*
 * Lets tests run a slideshow that really renders. The Surface shadow gives SurfaceView a holder
 * whose canvases all draw into one back bitmap, and each post copies that bitmap into screen for
 * tests to read. start runs the activity through Robolectric, then calls surfaceCreated on every
 * holder callback, which starts the render thread. tap, shows, color and waitFor let tests drive
 * the slideshow and poll the result. The posting thread writes screen and test threads read it, so
 * both sides lock on the Surface.
 */
package net.zalranix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the app with Robolectric as its host: Robolectric takes main through its lifecycle, and
 * this does the part of Android's that Robolectric leaves out, a surface for the slideshow. Run by
 * {@code mvn test -Dtest=Start}, it writes what the surface shows to target/screen.png. Tests
 * start the app through {@link #start()}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The host's surface for a SurfaceView: its canvas draws into a Bitmap the size of the view,
	 * and what is posted becomes the screen.
	 */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Created on the first lock at the view's size at that moment, then reused, so each frame
		 * draws over the previous frame's pixels.
		 */
		Bitmap back;

		Bitmap screen;

		/**
		 * FakeSurfaceHolder keeps the callbacks the view adds, and start later calls them.
		 */
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Both lock forms share the single back bitmap, and the dirty rectangle is
				// ignored.
				return lockCanvas(null);
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				if (back == null) {
					back = Bitmap.createBitmap(realView.getWidth(),
							realView.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(back);
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
				// The copy lets a test keep a finished frame while the next one is drawn into
				// back; it is made before locking, so the lock covers only the swap.
				Bitmap shown = back.copy(Bitmap.Config.ARGB_8888, false);
				synchronized (Surface.this) {
					screen = shown;
				}
			}
		};

		/**
		 * Robolectric calls this in place of SurfaceView.getHolder, so the view adds its callbacks
		 * to this holder and locks its canvases.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		synchronized Bitmap screen() {
			return screen;
		}
	}

	/** The slideshow view that layout main put in the activity. */
	static canvas slideshow(main activity) {
		ViewGroup content = (ViewGroup) activity
				.findViewById(android.R.id.content);
		// Relies on layout main placing the slideshow as the first child of the content frame.
		return (canvas) content.getChildAt(0);
	}

	/** What the slideshow's surface shows now, or null before its first frame. */
	static Bitmap screen(canvas view) {
		return ((Surface) Shadow.extract(view)).screen();
	}

	/**
	 * Takes main through its lifecycle with window focus, then creates the slideshow's surface
	 * as Android does.
	 */
	static ActivityController<main> start() {
		ActivityController<main> controller = Robolectric.buildActivity(
				main.class).setup();
		controller.windowFocusChanged(true);
		Surface surface = Shadow.extract(slideshow(controller.get()));
		// Robolectric never creates a surface, so each registered callback gets surfaceCreated
		// here; without this no render thread runs and screen stays null.
		for (SurfaceHolder.Callback callback : surface.holder.getCallbacks()) {
			callback.surfaceCreated(surface.holder);
		}
		return controller;
	}

	/** A tap, as a user gives it, at x on the screen. */
	static void tap(main activity, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and up come at the same instant at y = 200, and the slideshow steps forward for an
		// x on the right half and back for one on the left.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_DOWN, x, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_UP, x, 200, 0));
	}

	/** The colour of a picture, all of one colour. */
	static int color(int drawable) {
		// Decodes the resource again on each call and reads its top-left pixel, so it only suits
		// single-colour pictures.
		return BitmapFactory.decodeResource(
				RuntimeEnvironment.getApplication().getResources(), drawable)
				.getPixel(0, 0);
	}

	/** Whether the middle of the screen shows the picture. */
	static boolean shows(canvas view, int drawable) {
		Bitmap screen = screen(view);
		return screen != null
				&& screen.getPixel(screen.getWidth() / 2,
						screen.getHeight() / 2) == color(drawable);
	}

	/** Waits up to five seconds for the render thread to bring about what is asked. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times at 50 ms, five seconds in all, then checks once more so that a
		// condition which never came true fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		Assert.assertTrue(done.getAsBoolean());
	}

	@Test
	public void showScreen() throws Exception {
		main activity = start().get();
		// Gives the render thread time to post frames before the screen is saved.
		Thread.sleep(1500);
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen(activity.view).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints whether the view field in main is the same view that the layout holds.
		System.out.println("main.view is the slideshow: "
				+ (activity.view == slideshow(activity)));
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
