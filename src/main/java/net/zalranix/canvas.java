/*
 * Runs a slideshow of 48 drawable images on a SurfaceView and cross-fades from one image to the
 * next. Key presses and touches only set fields (left, right, play, speed). The render thread
 * started in surfaceCreated calls paint about every 500 ms, or every 40 ms during a fade. paint
 * reads those fields, advances index, decodes the next bitmap and blends the two. The main
 * activity reads the cached width and height, and the save object from getCurrent, for its save
 * and wallpaper items.
 */
package net.zalranix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

public class canvas extends SurfaceView implements SurfaceHolder.Callback {
	private String name = "IronMan";

	Bitmap bitmap;

	/**
	 * This is the bitmap being faded in. When a fade ends, currentImg points to it too, and the
	 * next advance makes it the outgoing image before a new one is decoded.
	 */
	Bitmap nextimg;

	int phase;

	int counter = 0;

	static final String developer = "SampleStudio";
	/**
	 * The canvas size is cached on the first paint. main sizes the wallpaper from it, so it stays
	 * 0 until a frame has been drawn.
	 */
	int width;

	int height;

	private static final int IMAGENUM = 48;

	/**
	 * Holds the position, 0 to IMAGENUM-1, of the shown image. paint wraps it at both ends and
	 * adds it to R.drawable.picc0, so the 48 images need consecutive resource ids starting there.
	 */
	int index;
	int popindex;
	boolean popchange;

	/**
	 * Holds the current step into alphas during a fade. paint sets it back to 0 on each advance
	 * and after the last entry.
	 */
	int alphaindex;

	Toast curToast;

	// delay measures how long decoding the first image took
	long startTime = System.currentTimeMillis();
	Bitmap currentImg = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.picc0);
	long endTime = System.currentTimeMillis();
	long delay = endTime - startTime;

	long last = System.currentTimeMillis();

	/**
	 * Holds the resource id of the latest advance. save copies it so that main can write the image
	 * file from the raw resource.
	 */
	private int id = R.drawable.picc0;

	/**
	 * Fade-in alpha curve of 29 steps from 3 to 255. The outgoing image gets 255 minus each step.
	 * A fade therefore takes 29 frames, about 1.2 s at the 40 ms frame period.
	 */
	int[] alphas = { 3, 6, 13, 22, 29, 42, 55, 66, 74, 89, 99, 109, 121, 131,

	143, 155, 167, 177, 189, 199, 210, 218, 226, 234, 239, 244, 248, 251, 255 };

	Paint pointPaint = new Paint();

	/**
	 * right and left are one-shot requests that input sets and paint clears. changeing is true
	 * while a fade runs, and it also shortens the render thread's frame period.
	 */
	boolean right, left, changeing, initaudio;

	boolean first;

	long lastpress;

	boolean play = true;

	/**
	 * Auto-advance intervals in ms. speed always holds one of them and is compared with the time
	 * elapsed since last.
	 */
	int fast = 3300;

	int normal = 5500;

	int slow = 8000;

	int speed = slow;

	public static final int SDK_VERSION_CUPCAKE = 3;

	public static final int SDK_VERSION_DONUT = 4;

	public static final int SDK_VERSION_ECLAIR = 5;

	main activity;

	SurfaceHolder holder;

	// The render thread that draws on the surface now; surfaceDestroyed clears it, and that
	// thread then ends.
	volatile Thread thread;

	Bitmap toImage;

	public canvas(Context context) {
		super(context);
		this.activity = (main) context;
		setFocusable(true);
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * attrs is not used. This constructor lets the view be inflated from a layout. Both
	 * constructors cast the context to main, so the view needs that activity as its context.
	 */
	public canvas(Context context, AttributeSet attrs) {
		super(context);
		this.activity = (main) context;
		setFocusable(true);
		holder = getHolder();
		holder.addCallback(this);
	}

	Paint paint = new Paint();

	long t1 = System.currentTimeMillis();

	/**
	 * Draws one frame. Input requests take priority over auto-play: right or left moves index by
	 * one and clears both flags. Otherwise, with play on, index moves forward once more than speed
	 * ms have passed since last. This check only happens once per frame, so with 500 ms frames an
	 * automatic advance can land up to about half a second late.
	 */
	public void paint(Canvas c) {
		if (width == 0) {
			width = c.getWidth();
		}
		if (height == 0) {
			height = c.getHeight();
		}
		boolean next = false;
		if (right) {
			left = false;
			right = false;
			last = System.currentTimeMillis();
			next = true;
			index = index + 1;
			// Wraps forward: index 47 becomes 48, which resets to 0.
			if (index >= IMAGENUM) {
				index = 0;
			}
		} else if (left) {
			left = false;
			right = false;
			last = System.currentTimeMillis();
			next = true;
			index = index - 1;
			if (index < 0) {
				// Wraps backward: index 0 becomes -1, which goes to 47.
				index = IMAGENUM - 1;
			}
		} else if (play) {
			if ((System.currentTimeMillis() - last) > speed) {
				 System.out.println("canvas.paint()");
				 System.out.println("speend="+speed);
				last = System.currentTimeMillis();
				next = true;
				index = index + 1;
				if (index >= IMAGENUM) {
					index = 0;
				}
			}
		}

		if (next) {
			System.out.println("canvas.paint()");
			changeing = true;
			// On the first advance nextimg is still null, so the decoded picc0 stays as the
			// outgoing image. Later, the previous target becomes the outgoing image even if its
			// fade had not finished.
			if(nextimg!=null)
			currentImg = nextimg;
			nextimg = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.picc0 + index);
			id = R.drawable.picc0 + index;
			alphaindex = 0;
		}

		if (!changeing) {
			paint.setAlpha(255);
			// Images are centered. For example, a 320-px canvas and a 200-px bitmap give x = 160 -
			// 100 = 60.
			c.drawBitmap(currentImg,
					c.getWidth() / 2 - currentImg.getWidth() / 2,
					c.getHeight() / 2 - currentImg.getHeight() / 2, paint);
		} else {
			// The outgoing image is drawn at 255 - alphas[alphaindex] and the incoming one at
			// alphas[alphaindex]. At step 0 that is 252 and 3.
			paint.setAlpha(255 - alphas[alphaindex]);
			c.drawBitmap(currentImg,
					c.getWidth() / 2 - currentImg.getWidth() / 2,
					c.getHeight() / 2 - currentImg.getHeight() / 2, paint);
			paint.setAlpha(alphas[alphaindex]);
			c.drawBitmap(nextimg, c.getWidth() / 2 - nextimg.getWidth() / 2, c
					.getHeight()
					/ 2 - nextimg.getHeight() / 2, paint);
			alphaindex++;
			// After entry 28 the fade ends and the incoming bitmap becomes the steady image.
			if (alphaindex == alphas.length) {
				alphaindex = 0;
				changeing = false;
				currentImg = nextimg;
			}
		}
	}

	/**
	 * Returns the image being shown or faded in, with the file name name + "_" + (index+1) +
	 * ".jpg". For example, index 0 gives the suffix _1.jpg.
	 */
	public save getCurrent() {
		return new save(nextimg != null ? nextimg : currentImg, name + "_"
				+ (index + 1) + ".jpg");
	}

	/**
	 * Center toggles auto-play, up and down step speed, and left and right request a move that the
	 * next paint applies. Any earlier toast is cancelled first so messages don't stack. Returning
	 * false leaves the key unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (curToast != null) {
			curToast.cancel();
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (play) {
				Toast t = Toast.makeText(getContext(), "Auto-Play:Off",
						Toast.LENGTH_LONG);
				t.setDuration(4);
				t.show();
				curToast = t;
			} else {
				Toast t = Toast.makeText(getContext(), "Auto-Play:On",
						Toast.LENGTH_LONG);
				curToast = t;
				t.setDuration(4);
				t.show();
				// Restarting the clock gives a full interval before the first automatic advance.
				last = System.currentTimeMillis();

			}
			play = !play;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down slows by one step: fast goes to normal, and normal or slow ends at slow.
			if (speed == fast) {
				Toast t = Toast.makeText(getContext(),
						"Auto-Play Speed:Normal", Toast.LENGTH_LONG);
				speed = normal;
				curToast = t;
			} else {
				Toast t = Toast.makeText(getContext(), "Auto-Play Speed:Slow",
						Toast.LENGTH_LONG);
				speed = slow;
				curToast = t;
			}
			curToast.setDuration(4);
			curToast.show();

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			// Up speeds by one step: slow goes to normal, and normal or fast ends at fast.
			if (speed == slow) {
				Toast t = Toast.makeText(getContext(),
						"Auto-Play Speed:Normal", Toast.LENGTH_LONG);
				speed = normal;
				curToast = t;
			} else {
				Toast t = Toast.makeText(getContext(), "Auto-Play Speed:Fast",
						Toast.LENGTH_LONG);
				speed = fast;
				curToast = t;
			}
			curToast.setDuration(4);
			curToast.show();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			left = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			right = true;
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (curToast != null) {
			curToast.cancel();
		}
		// A touch on the left half of the view goes back; anywhere else goes forward.
		if (ev.getX() < this.getWidth() / 2) {
			left = true;
		} else {
			right = true;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Gives the activity the view its menu actions read from, and starts the render thread.
		activity.view = this;
		thread = new Thread(new MyThread(holder));
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render loop checks this field on each pass, so clearing it stops the thread after
		// its current frame.
		thread = null;
	}

	class MyThread implements Runnable {
		SurfaceHolder holder;

		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			try {
				// The loop exits once the field no longer names this thread. This also happens
				// when surfaceCreated starts a replacement thread.
				while (thread == Thread.currentThread()) {
					long t1 = System.currentTimeMillis();
					Canvas c = holder.lockCanvas(null);
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					if (c != null) {
						// The black fill clears the previous frame before paint draws the centered
						// image.
						c.drawRect(new Rect(0, 0, c.getWidth(), c.getHeight()),
								paint);
						paint(c);
						holder.unlockCanvasAndPost(c);
						long t2 = System.currentTimeMillis();
						// Pads each frame to 40 ms during a fade and 500 ms otherwise. For
						// example, a 15 ms frame sleeps 25 ms while fading.
						if (t2 - t1 < (changeing ? 40 : 500)) {
							try {
								Thread.sleep((changeing ? 40 : 500)
										- (t2 - t1));

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bundles a bitmap, its target file name and the resource id that main copies to storage.
	 */
	class save {
		Bitmap b;

		String filename;

		int drawableid;

		/**
		 * drawableid copies id when this object is built. That is the most recently requested
		 * resource, the one whose bitmap getCurrent puts in b.
		 */
		public save(Bitmap b, String filename) {
			this.b = b;
			this.filename = filename;
			drawableid = id;
		}
	}
}
