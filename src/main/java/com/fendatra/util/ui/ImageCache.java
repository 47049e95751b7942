/*
 * Wraps the shared Universal Image Loader singleton for the app's image views. It loads an image
 * while forwarding callbacks, evicts one URL from both caches, and releases bitmaps held by a view
 * tree. Every method is static and goes through ImageLoader.getInstance(). utils.unbind walks a
 * view hierarchy, and for each ImageViewLoading it finds, it cancels the view's task and recycles
 * the memory-cached bitmaps whose keys start with that view's URL.
 */
package com.fendatra.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.fendatra.util.logging.L;

import java.util.ArrayList;
import java.util.List;

public class ImageCache {

	public static void displayImage(String uri, final ImageView imageView, DisplayImageOptions options,
			final ImageLoadingListener listener) {
		// Each callback goes to the caller's listener with the ImageView passed in here, not the
		// view the loader reports. A null listener turns every callback into a no-op.
		ImageLoader.getInstance().displayImage(uri, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (listener != null) {
					listener.onLoadingStarted(imageUri, imageView);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					listener.onLoadingFailed(imageUri, imageView, failReason);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener != null) {
					listener.onLoadingComplete(imageUri, imageView, loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (listener != null) {
					listener.onLoadingCancelled(imageUri, imageView);
				}
			}
		});
	}

	/**
	 * Both overloads return the same singleton, and the context is not read.
	 */
	public static ImageLoader get(Context context) {
		return ImageLoader.getInstance();
	}

	public static ImageLoader get() {
		return ImageLoader.getInstance();
	}

	public static void evict(String url) {
		// Memory and disc removal sit in separate try blocks, so a failure in one still lets the
		// other run.
		try {
			MemoryCacheUtil.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			DiscCacheUtil.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void recycle(Context context) {
		L.e().log("Recycling cache: Not implemented yet");
	}

	public static class utils {
		/**
		 * Removes {@link ImageView}s's binding from cache if {@link View} is
		 * {@link ImageView} or recursively searches contained ImageViews.
		 * 
		 * @param view
		 * @return number of successfully recycled images
		 */
		public static int unbind(View view) {
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int result = 0;
				// Counts from every child subtree are summed, so a layout holding two images with
				// one cached bitmap each returns 2.
				for (int x = 0; x < vg.getChildCount(); x++) {
					result += unbind(vg.getChildAt(x));
				}
				return result;

			} else if (view instanceof ImageViewLoading) {
				ImageViewLoading iv = (ImageViewLoading) view;
				String url = iv.getUrl();
				// Cancelling first keeps a pending load from setting a bitmap after the view is
				// cleared.
				ImageLoader.getInstance().cancelDisplayTask(iv);
				if (url != null) {
					// the view lets go of the bitmap before it is recycled
					iv.setImageBitmap(null);
					com.nostra13.universalimageloader.cache.memory.MemoryCache memCache = ImageCache.get(view.getContext()).getMemoryCache();
					if (memCache == null) {
						return 0;
					}
					// Matching keys are collected before any removal, so the key collection is not
					// changed while it is being iterated. A key matches when it begins with the
					// URL, so several sized entries for one URL are all removed.
					List<String> keysToRemove = new ArrayList<String>();
					for (String key : memCache.keys()) {
						if (key.startsWith(url)) {
							keysToRemove.add(key);
						}
					}

					int result = 0;
					for (String key : keysToRemove) {
						Bitmap b = memCache.get(key);
						memCache.remove(key);

						// Only bitmaps still present are recycled and counted.
						if (b != null) {
							b.recycle();
							result++;
						}
					}
					return result;
				} else {
					// Without a URL there is no key to match, so the view is only cleared and 0 is
					// returned.
					iv.setImageBitmap(null);
				}
			}

			return 0;
		}
	}
}
