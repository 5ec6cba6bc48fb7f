/*
 * Shows the slideshow full screen and turns its options menu into actions on the shown image.
 * Those actions save the raw resource to external storage, set a wallpaper built from the bitmap,
 * and open store pages. The current image and the cached screen size come from view, which the
 * canvas assigns to itself in surfaceCreated. The activity also requests one interstitial ad at
 * startup, shows it when received or restores the main layout, and only logs the banner callbacks.
 */
package net.zalranix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.InterstitialAd;
import com.admob.android.ads.InterstitialAdListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class main extends Activity implements AdListener,
		InterstitialAdListener {
	private InterstitialAd mInterstitialAd;

	/**
	 * This field is set by canvas.surfaceCreated, not here. The save and wallpaper items read
	 * getCurrent and the cached width and height through it.
	 */
	canvas view;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FullScreen runs before setContentView because requestWindowFeature must be called before
		// any content is added.
		FullScreen();
		setContentView(R.layout.main);
		Toast t = Toast.makeText(this,
				"Press \"Menu\" if want to save or set as wallpaper",
				Toast.LENGTH_LONG);
		t.show();
		mInterstitialAd = new InterstitialAd();
		mInterstitialAd.requestAd(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 4 match the case labels in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.save).setIcon(R.drawable.save);
		menu.add(0, 1, 0, R.string.wp).setIcon(R.drawable.wp);
		menu.add(0, 2, 0, R.string.rate).setIcon(R.drawable.rate);
		menu.add(0, 3, 0, R.string.other).setIcon(R.drawable.home);
		menu.add(0, 4, 0, R.string.exit).setIcon(R.drawable.exit2);

		return true;
	}

	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Returns true when the platform SDK level is 3 or lower. An SDK string that doesn't parse
	 * leaves versionCode at 0, which also counts as true. In that case the wallpaper code builds a
	 * bitmap one screen wide instead of two.
	 */
	public static boolean is15() {
		int versionCode = 0;
		try {
			versionCode = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {

		}
		if (versionCode <= canvas.SDK_VERSION_CUPCAKE)
			return true;
		return false;
	}

	/**
	 * Dispatches on the item ids added in onCreateOptionsMenu. Each case logs its own exceptions.
	 * The method returns true in every case except when the wallpaper item finds no bitmap.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			try {
				// Saving needs mounted external storage; otherwise only a toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					String savedir = Environment.getExternalStorageDirectory()
							.getPath();
					canvas.save save = view.getCurrent();
					File d = new File(savedir, "My WallPapers");
					// mkdirs creates the folder, with any missing parents, on first use.
					if (!d.exists()) {
						d.mkdirs();
					}
					if (save.b != null) {
						InputStream inputStream = null;
						FileOutputStream outputStream = null;
						File file = new File(d, save.filename);
						// Copies the original resource bytes rather than the decoded bitmap, so
						// the file keeps the resource's own encoding.
						inputStream = this.getResources().openRawResource(
								save.drawableid);
						try {
							outputStream = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							inputStream.close();
							Toast t = Toast.makeText(this, "Save Failed",
									Toast.LENGTH_SHORT);
							t.show();
							return true;
						}
						BufferedOutputStream bufOutputStream = new BufferedOutputStream(
								outputStream);
						byte[] buf = new byte[1024];
						int len = 0;
						try {
							// Copies in 1024-byte chunks until read returns -1 at the end of the
							// stream.
							while (true) {
								len = inputStream.read(buf, 0, 1024);
								if (len == -1)
									break;
								bufOutputStream.write(buf, 0, len);
							}

							bufOutputStream.flush();
							bufOutputStream.close();
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							// On a read or write failure, both streams are closed and the partial
							// file is deleted before the failure toast.
							inputStream.close();
							outputStream.close();
							file.delete();
							Toast t = Toast.makeText(this, "Save Failed",
									Toast.LENGTH_SHORT);
							t.show();
							return true;
						}
					}
					Toast t = Toast.makeText(this,
							"Save to \"My WallPapers\" in SD Card Successful",
							Toast.LENGTH_SHORT);
					t.show();
				} else {
					Toast t = Toast.makeText(this, "SD Card Not Found",
							Toast.LENGTH_SHORT);
					t.show();
					return true;
				}

				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 1:
			try {
				canvas.save save = view.getCurrent();

				if (save.b == null) {
					return false;
				}

				try {
					int width = view.width;
					int height = view.height;
					System.out.println("height=" + height);
					// Rescales when either dimension differs from the cached canvas size, keeping
					// the aspect ratio at screen height. For example, a 480x800 image on a 320x480
					// screen gets width 480*480/800 = 288.
					if (save.b.getWidth() != width
							|| save.b.getHeight() != height) {
						int scaledWidth = save.b.getWidth() * height
								/ save.b.getHeight();
						// 缩放图像
						save.b = Bitmap.createScaledBitmap(save.b,
								scaledWidth, height, true);
						Bitmap wallpaper = null;
						// Above SDK 3 the wallpaper is two screens wide on white, with the image
						// centered at x = width - w/2. For the 288-px example on a 320-px screen,
						// that is 320 - 144 = 176. At SDK 3 or lower the wallpaper is one screen
						// wide and the image is centered at width/2.
						if (is15() == false) {
							wallpaper = Bitmap.createBitmap(width * 2,
									height, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(wallpaper);
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(0, 0, width * 2, height, paint);
								canvas.drawBitmap(save.b, width - save.b.getWidth()
										/ 2, height / 2 - save.b.getHeight()
										/ 2, paint);
						} else {
							wallpaper = Bitmap.createBitmap(width, height,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(wallpaper);
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(0, 0, width, height, paint);
								canvas.drawBitmap(save.b, width / 2 - save.b.getWidth()
										/ 2, height / 2 - save.b.getHeight()
										/ 2, paint);
						}
						// setWallpaper can throw IOException, which is caught below and skips the
						// OK toast.
						setWallpaper(wallpaper);
					} else {
						// Builds the same layouts without rescaling when the bitmap already
						// matches the screen size.
						Bitmap wallpaper = null;
						if (is15() == false) {

							wallpaper = Bitmap.createBitmap(width * 2,
									height, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(wallpaper);
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(0, 0, width * 2, height, paint);
								canvas.drawBitmap(save.b, width - save.b.getWidth()
										/ 2, height / 2 - save.b.getHeight()
										/ 2, paint);
						} else {
							wallpaper = Bitmap.createBitmap(width, height,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(wallpaper);
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(0, 0, width, height, paint);
								canvas.drawBitmap(save.b, width/2 - save.b.getWidth()
										/ 2, height / 2 - save.b.getHeight()
										/ 2, paint);
						}
						setWallpaper(wallpaper);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
				Toast t = Toast.makeText(this, "OK", Toast.LENGTH_SHORT);
				t.show();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 2:
			try {
				// Tries the store app's market: scheme first. If no activity handles it,
				// startActivity throws and the web URL below is opened instead.
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent intent = new Intent("android.intent.action.VIEW",
						uri);
				startActivity(intent);
			} catch (Exception marketException) {
				try {
					marketException.printStackTrace();
					Uri uri = Uri.parse("http://market.android.com/details?id="
							+ getPackageName());
					Intent intent = new Intent("android.intent.action.VIEW",
							uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		case 3:
			try {
				// Uses the same two-step fallback, this time searching the store by publisher.
				Uri uri = Uri.parse("market://search?q=pub:SampleStudio");
				Intent intent = new Intent("android.intent.action.VIEW",
						uri);
				startActivity(intent);
			} catch (Exception marketException) {
				try {
					marketException.printStackTrace();
					Uri uri = Uri
							.parse("https://market.android.com/search?q=pub:SampleStudio");
					Intent intent = new Intent("android.intent.action.VIEW",
							uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		case 4:
			// finish closes the activity; the switch ends here and the method still returns true.
			finish();
		}
		return true;
	}

	/**
	 * Removes the title bar and hides the status bar for the whole window.
	 */
	private void FullScreen() {
		hideTitle();
		// Passing the flag as both value and mask changes only that bit.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onFailedToReceiveInterstitial(InterstitialAd ad) {
		// If the ad that we're tracking failed to load, show the main view.
		if (ad == mInterstitialAd) {
			switchToMainView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry the admob_activity extra swap the layout. The null check comes
		// first because getBooleanExtra needs an Intent to call.
		if (data != null && data.getBooleanExtra("admob_activity", false)) {
			// Returning from the ad activity: show the main view.
			switchToMainView();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets R.layout.main as the content again, building fresh views from it.
	 */
	private void switchToMainView() {
		setContentView(R.layout.main);
	}

	@Override
	public void onReceiveInterstitial(InterstitialAd ad) {
		// Check that this ad is the one we're tracking.
		if (ad == mInterstitialAd) {
			// Show the ad.
			mInterstitialAd.show(this);
		}
	}

	/**
	 * The banner ad callbacks only write debug log lines under the tag ad.
	 */
	@Override
	public void onFailedToReceiveAd(AdView arg0) {
		Log.d("ad", "onFailedToReceiveAd");
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
		Log.d("ad", "onFailedToReceiveRefreshedAd");
	}

	@Override
	public void onReceiveAd(AdView arg0) {
		Log.d("ad", "onReceiveAd");
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) {
		Log.d("ad", "onReceiveRefreshedAd");
	}

	/**
	 * Random helpers that all draw from one shared Random created in the static initializer.
	 */
	static class PocketRandom {

		static Random rand;

		static {
			rand = new Random();
		}

		/**
		 * Returns 0 to modnum-1 for a positive modnum. The remainder keeps the sign of nextInt and
		 * abs flips it, so -7 % 5 = -2 gives 2. A modnum of 0 throws ArithmeticException.
		 */
		public static int getRandValue(int modnum) {
			int r = Math.abs(rand.nextInt() % modnum);
			return r;
		}

		/**
		 * Keeps the low 16 bits (0 to 65535) and scales them onto 0 to diff, so the result runs
		 * from low to high inclusive. For example, low 10, high 20 and r = 32767 give
		 * 32767*10/65535 = 4, so the result is 14. The value high comes only from r = 65535, and r
		 * * diff stays within int only while diff is at most 32768.
		 */
		public static int getRandValue(int low, int high) {
			int r = rand.nextInt();
			r &= 0xFFFF;
			int diff = high - low;
			int rnum = r * diff / 65535;
			return low + rnum;
		}
	}

}
