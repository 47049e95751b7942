/*
 * ImageView that loads its picture from a URL through Universal Image Loader's shared ImageLoader.
 * On each load the view registers itself as both loading and progress listener and forwards those
 * callbacks to listeners set from outside. mUrl and mOptions hold the last request, so refresh can
 * evict that URL from the disk and memory caches and request it again. It also carries a string
 * key read from the XML attribute Key_key or set in code.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class FFImageView extends ImageView implements ImageLoadingListener,
		ImageLoadingProgressListener {

	String mUrl = null;
	DisplayImageOptions mOptions = null;
	private String key;

	private ImageLoadingListener mListener;
	private ImageLoadingProgressListener mProgressListener;

	public FFImageView(Context context) {
		super(context);
		init(context, null, -1, -1);
	}

	public FFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1, -1);
	}

	public FFImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, -1);
	}

	
	public void setDisplayImageOptions(DisplayImageOptions options) {
		mOptions = options;
	}

	/**
	 * With a null attribute set, as from the one-argument constructor, the array holds no values
	 * and key stays null. recycle sits in finally, so the TypedArray is returned even if reading
	 * fails.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		TypedArray a = context.getTheme()
				.obtainStyledAttributes(
						attrs,
						mobi.ixtevan.framework.feature.imageloading.R.styleable.Key,
						0, 0);
		try {
			key = a.getString(mobi.ixtevan.framework.feature.imageloading.R.styleable.Key_key);
		} finally {
			a.recycle();
		}

	}

	public void setImageUrl(String url) {
		mOptions = null;
		// An unchanged URL does no work, though the options are still cleared. A new URL blanks
		// the image and cancels any pending load for this view, so an older image cannot land
		// after the new request.
		if (mUrl == null || !mUrl.equals(url)) {
			setImageResource(0);
			ImageLoader.getInstance().cancelDisplayTask(this);
			mUrl = url;
			reload();
		}
	}

	/**
	 * Unlike the single-argument form, this always reloads, without cancelling or blanking first.
	 */
	public void setImageUrl(String url, DisplayImageOptions options) {
		mUrl = url;
		mOptions = options;
		reload();
	}

	public void refresh() {
		// Eviction must come first, or displayImage would serve the cached copy instead of
		// fetching it again.
		recycle();
		reload();
	}

	private void reload() {
		// Passing this as both listeners routes every callback through the overrides below, which
		// forward to the outside listeners.
		ImageLoader.getInstance().displayImage(mUrl, this, mOptions, this, this);
	}

	public void recycle() {
		if (mUrl == null) {
			return;
		}
		
		// Each cache is cleared in its own try, so a disk-cache failure still lets the memory
		// entry be removed.
		try {
			ImageLoader.getInstance().getDiskCache().remove(mUrl);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			MemoryCacheUtils.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressUpdate(final String imageUri, final View view,
			final int current, final int total) {
		if (mProgressListener != null) {
			mProgressListener.onProgressUpdate(imageUri, view, current, total);
		}
	}

	@Override
	public void onLoadingCancelled(final String imageUri, final View view) {
		if (mListener != null) {
			mListener.onLoadingCancelled(imageUri, view);
		}
	}

	@Override
	public void onLoadingComplete(final String imageUri, final View view,
			final Bitmap loadedImage) {
		if (mListener != null) {
			mListener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingFailed(final String imageUri, final View view,
			final FailReason failReason) {
		if (mListener != null) {
			mListener.onLoadingFailed(imageUri, view, failReason);
		}
	}

	@Override
	public void onLoadingStarted(final String imageUri, final View view) {
		if (mListener != null) {
			mListener.onLoadingStarted(imageUri, view);
		}
	}

	/**
	 * Replaces any earlier listener; null stops the four loading callbacks from being forwarded.
	 */
	public void setLoadingListener(ImageLoadingListener listener) {
		mListener = listener;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
