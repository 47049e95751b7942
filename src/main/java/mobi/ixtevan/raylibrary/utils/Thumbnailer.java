/*
 * Builds chat-bubble-shaped thumbnails for image and video files on one background thread at a
 * time, caches them in memory by file path and shows them in ImageViews. nail serves a cached
 * bitmap at once or queues the view with its request. pop starts a worker only when none is
 * running, and each run handles one queued view and then calls pop again, so requests are drained
 * one after another. The pending map and stack are shared by all callers and accessed under the
 * lock on current.
 */
package mobi.ixtevan.raylibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

import mobi.ixtevan.raylibrary.R;

public class Thumbnailer implements Runnable {
	public static final int WIDTH = 100;
	public static final int HEIGHT = 100;

	/**
	 * Finished thumbnails keyed by file path, filled by run and read by nail.
	 */
	private static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	/**
	 * Latest request for each waiting view; a newer request for the same view replaces the older
	 * one.
	 */
	private static HashMap<ImageView, ThumbnailInfo> pending = new HashMap<ImageView, ThumbnailInfo>();
	/**
	 * The worker pops from the top, so the most recently requested view is served first.
	 */
	private static Stack<ImageView> stack = new Stack<ImageView>();

	private static Thumbnailer current;

	private static boolean running = false;

	/**
	 * Type 1 means an image file, and any other value is treated as a video. A view requested
	 * again moves to the top of the stack, so it is thumbnailed once, for its newest file.
	 */
	public static void nail(String filePath, ImageView imageView, int type, boolean isUser) {
		// The lock object is created here on the first call, so pop and run depend on nail having
		// been called first.
		if (current == null) {
			current = new Thumbnailer();
		}

		if (bitmaps.containsKey(filePath)) {
			imageView.setImageBitmap(bitmaps.get(filePath));
		} else {
			synchronized (current) {
				pending.put(imageView, new ThumbnailInfo(filePath, type, isUser));
				stack.remove(imageView);
				stack.add(imageView);
				pop();
			}
		}
	}

	@Override
	public void run() {
		final ImageView imageView;
		final ThumbnailInfo info;
		synchronized (current) {
			imageView = stack.pop();
			info = pending.remove(imageView);
		}
		Bitmap bitmap;
		File imageFile = new File(info.getFile());
		long length = imageFile.length();
		// The thumbnail size comes from the view's layout params, which must hold positive pixel
		// sizes for createBitmap.
		int w = imageView.getLayoutParams().width;
		int h = imageView.getLayoutParams().height;
		if (info.getType() == 1) { // image

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = S.ImagesManager.calculateInSampleSize(130536L, length);
			options.inJustDecodeBounds = false;

			try {
				bitmap = BitmapFactory.decodeFile(info.getFile(), options);
			}
			catch (Exception ex) {
				ex.printStackTrace();

				// On a decode failure the worker frees the running flag and moves on to the next
				// view, leaving this one without a thumbnail.
				running = false;
				pop();
				return;
			}
		}
		else
		{
			bitmap = ThumbnailUtils.createVideoThumbnail(info.getFile(), MediaStore.Video.Thumbnails.MICRO_KIND);
		}

		if (bitmap != null) {
			int bg;
			if (info.isUser())
			{
				bg = R.drawable.chat_bubble_green;
			}
			else
			{
				bg = R.drawable.chat_bubble_white;
			}
			NinePatchDrawable d = (NinePatchDrawable)imageView.getContext().getResources().getDrawable(bg);

			// The bubble nine-patch drawn at w×h forms the mask whose alpha decides which pixels
			// of the result are kept.
			Bitmap mask = Bitmap.createBitmap(w, h, Config.ARGB_8888);

			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(mask));

			Bitmap dst = Bitmap.createBitmap(w, h, Config.ARGB_8888);

			Canvas canvas = new Canvas(dst);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			// Crops the largest centred square: for a 200×100 frame bs is 100 and the source rect
			// is (50,0,150,100), scaled onto the whole w×h target.
			int bs = bh < bw ? bh : bw;

			canvas.drawBitmap(bitmap, new Rect(bw / 2 - bs / 2, bh / 2 - bs / 2, bw / 2 + bs / 2, bh / 2 + bs / 2), new Rect(0, 0, w, h), null);

			d = (NinePatchDrawable)imageView.getContext().getResources().getDrawable(R.drawable.image_overlay);

			// The overlay is drawn wider than the bitmap, starting to its left and running past
			// its right edge, with both offsets from S.utils.dipToPixels.
			d.setBounds(-S.utils.dipToPixels(imageView.getContext(), 5), 0, w + S.utils.dipToPixels(imageView.getContext(), 10), h);

			d.draw(canvas);

			// DST_IN keeps the crop and overlay only where the mask is opaque, cutting the picture
			// to the bubble shape.
			canvas.drawBitmap(mask, 0, 0, paint);

			paint.setXfermode(null);

			bitmaps.put(info.getFile(), dst);

			// Setting the bitmap is posted to the view so it runs on the UI thread rather than on
			// this worker thread.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(bitmaps.get(info.getFile()));
				}
			});
		}

		// Also reached when decoding returns null, so the queue still moves on without a thumbnail
		// for that view.
		running = false;
		pop();
	}

	private static void pop() {
		synchronized (current) {
			// The running flag keeps at most one worker alive, and every new Thread runs the same
			// current instance.
			if (!running && stack.size() > 0) {
				running = true;
				new Thread(current).start();
			}
		}
	}

	private static class ThumbnailInfo {
		private String file;
		private int type;
		private boolean isUser;

		public ThumbnailInfo(String file, int type, boolean isUser) {
			this.file = file;
			this.type = type;
			this.isUser = isUser;
		}

		public String getFile() {
			return file;
		}

		public int getType() {
			return type;
		}

		public boolean isUser()
		{
			return isUser;
		}

	}
}
