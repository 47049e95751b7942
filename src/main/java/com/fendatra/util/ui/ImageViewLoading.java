/*
 * ImageView that remembers the url it was last asked to show and loads it through ImageCache. It
 * passes itself as the loader's listener and relays each callback to an optional listener set with
 * setListener. The stored url drives the same-url checks, refresh, reload and recycle, and
 * stopLoading clears it.
 */
package com.fendatra.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

/**
 * This view supports recycling of loaded resource from memory cache. Call
 * recycle() when view is no longer needed to enable garbage collection.
 * 
 */
public class ImageViewLoading extends ImageView implements ImageLoadingListener {
	private ImageLoadingListener mListener;
	/**
	 * Used only by setImageDrawable; setImageDrawableWithoutRefresh and refresh load with null
	 * options.
	 */
	DisplayImageOptions options = null;
	String mUrl = null;

	public ImageViewLoading(Context context) {
		super(context);
		init();
	}

	public ImageViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	public void setDisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public boolean setImageDrawableWithoutRefresh(String url) {
		// Unlike setImageDrawable, the old task is not cancelled and the image is not cleared
		// first, so the current image stays shown until the new load replaces it; a null url on
		// either side always loads.
		if (mUrl != null && url != null && url.equals(mUrl)) {
			return false;
		} else {
			mUrl = url;
			ImageCache.displayImage(url, this, null, this);
			return true;
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean setImageDrawable(String url) {
		return setImageDrawable(url, true);
	}

	public boolean setImageDrawable(String url, boolean checkIfSame) {
		if (checkIfSame) {
			// Returns false only when both urls are non-null and equal; a null url always starts a
			// new load.
			if (mUrl != null && url != null && url.equals(mUrl)) {
				return false;
			}
		}
		// stopLoading resets mUrl to null, so the new url is stored after it and after the display
		// call; storing it earlier would leave mUrl null.
		stopLoading();
		ImageCache.displayImage(url, this, options, this);
		mUrl = url;
		return true;
	}

	public void stopLoading() {
		mUrl = null;
		ImageCache.get(this.getContext()).cancelDisplayTask(this);
		this.setImageBitmap(null);
	}

	public void setListener(ImageLoadingListener listener) {
		mListener = listener;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (mListener != null) {
			mListener.onLoadingStarted(imageUri, view);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (mListener != null) {
			mListener.onLoadingFailed(imageUri, view, failReason);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (mListener != null) {
			mListener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (mListener != null) {
			mListener.onLoadingCancelled(imageUri, view);
		}
	}

	/**
	 * Reinitiate loading image if content has changed somehow.
	 */
	public void refresh() {
		ImageCache.displayImage(mUrl, this, null, this);
	}

	/**
	 * Recycles currently loaded bitmap and reloads the same file.
	 */
	public void reload() {
		recycle();
		// mUrl is read as the argument before setImageDrawable's stopLoading clears the field, so
		// the same url is loaded again.
		setImageDrawable(mUrl, false);/* false to prevent url comparison */
	}

	/**
	 * Removes file from memory and disc cache.
	 */
	public void recycle() {
		/* nothing to recycle without a url */
		if (mUrl == null) {
			return;
		}
		// Only the cache entries are removed; the bitmap the view currently shows is left in
		// place.
		try {
			MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
