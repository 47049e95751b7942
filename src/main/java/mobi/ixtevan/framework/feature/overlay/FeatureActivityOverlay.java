/*
 * Shows a full-screen loading overlay over each activity, optionally with a frame-by-frame image
 * animation. onActivityCreated attaches an ActivityHookImplementation to each activity and keeps
 * it in hooks. The hook's onCreate inflates the overlay layout, adds it hidden above the content
 * and prepares the animation runnable. showOverlay and hideOverlay keep a per-activity counter, so
 * nested callers share one overlay that stays visible while the count is above zero. Animation
 * frames advance on a shared Handler every timespace milliseconds until hideOverlay or onDestroy
 * removes the runnable.
 */
package mobi.ixtevan.framework.feature.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

public class FeatureActivityOverlay implements Feature {

	private static final String PARAM_LAYOUT = "lyt";
	private static final String PARAM_INTERCEPT_TOUCH = "intercept_touch";
	private static final String PARAM_ANIMATION_IMAGES = "anim_images";
	private static final String PARAM_ANIMATION_VIEW_ID = "anim_view_id";
	private static final String PARAM_IS_ANIMATION = "is_anim";
	private static final String PARAM_TIMESPACE = "anim_timespace";
	private int loaderLayout;
	private boolean interceptTouch;
	private  boolean isAnimation;
	private int animationViewId;
	private int[] animationImages;
	/**
	 * Milliseconds between animation frames: 35 unless onFrameworkCreated reads a value from an
	 * animated bundle.
	 */
	private long timespace;
	private boolean devMode = false;
	private static final String PARAM_DEV_MODE = "dev_mode";
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the feature.
	 */
	private Handler handler;
	@Override
	public void onActivityCreated(ActivityState state, Activity activity,
			Bundle savedInstanceState) {
		ActivityHookImplementation imp = new ActivityHookImplementation();
		state.addHook(imp);
		// The hook is kept per activity so the show and hide calls can find that activity's
		// overlay and counter.
		hooks.put(activity, imp);
	}
	/**
	 * Entries live from onActivityCreated until the hook's onDestroy removes them.
	 */
	HashMap<Activity, ActivityHookImplementation> hooks = new HashMap<Activity, ActivityHookImplementation>();
	/**
	 * Called once with the inflated overlay, and only if the listener was set before the hook's
	 * onCreate ran.
	 */
	public interface OverlayListener{
		void onViewCreated(View v);
	};

	public FeatureActivityOverlay() {
		this.devMode=false;
		isAnimation=false;
		interceptTouch=true;
		timespace=35;
		handler= new Handler();
	}


	/**
	 * Only the layout is stored. onFrameworkCreated then reads interceptTouch and isAnimation as
	 * false, because missing booleans default to false, so no touch-consuming listener is set.
	 */
	public static Bundle build(int layout) {
		Bundle b = new Bundle();
		b.putInt(PARAM_LAYOUT, layout);
		return b;
	}

	/**
	 * Only the step from 0 to 1 shows the view and starts the animation. Example: two calls give
	 * count 2; one hideOverlay leaves the overlay visible at 1, and a second hides it at 0.
	 * Unregistered activities are ignored.
	 */
	public void showOverlay(final Activity activity){
		if(hooks.get(activity)==null)
			return;
		if(hooks.get(activity).loaderCount==0) {
			hooks.get(activity).overlay.setVisibility(View.VISIBLE);
			if(isAnimation) {
				startAnimation(activity);
			}
		}
		hooks.get(activity).loaderCount++;


	}

	/**
	 * Counts like showOverlay and schedules a matching hideOverlay after timeout milliseconds. A
	 * manual hideOverlay for this same call would therefore also remove another caller's share
	 * early.
	 */
	public void showOverlay(final Activity activity, final long timeout){
		if(hooks.get(activity)==null)
			return;
		if(hooks.get(activity).loaderCount==0) {
			hooks.get(activity).overlay.setVisibility(View.VISIBLE);
			if(isAnimation) {
				startAnimation(activity);
			}
		}
		hooks.get(activity).loaderCount++;
		hooks.get(activity).overlay.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideOverlay(activity);
			}
		},timeout);


	}

	/**
	 * Restarts at frame 0 and schedules the first advance. It is skipped when there are no images,
	 * or when the hook has no image view or runnable yet, as before the hook's onCreate.
	 */
	protected void startAnimation(Activity activity) {

		if(animationImages==null||animationImages.length==0)
			return;
		if(hooks.get(activity)==null ||hooks.get(activity).animationImageView==null || hooks.get(activity).updateLogoRunnable== null ) {
			return;
		}

		hooks.get(activity).imageIndex = 0;


		hooks.get(activity).animationImageView
				.setImageResource(animationImages[hooks.get(activity).imageIndex]);
		handler.postDelayed(hooks.get(activity).updateLogoRunnable, timespace);
	}

	/**
	 * Removing the runnable ends the loop, because each run reposts itself.
	 */
	protected void stopAnimation(Activity activity) {
		if(hooks.get(activity)==null || hooks.get(activity).updateLogoRunnable==null) {
			return;
		}
		handler.removeCallbacks(hooks.get(activity).updateLogoRunnable);
	}

	/**
	 * The count never drops below zero; a call at count 0 just keeps the overlay hidden.
	 */
	public void hideOverlay(Activity activity){
		if(hooks.get(activity)!=null && hooks.get(activity).loaderCount > 0)
			hooks.get(activity).loaderCount--;
		if(hooks.get(activity)!=null && hooks.get(activity).loaderCount == 0) {
			hooks.get(activity).overlay.setVisibility(View.GONE);
			if(isAnimation) {
				stopAnimation(activity);
			}
		}
	}

	/**
	 * Missing keys give 0 and false. Timespace, view id and images are read only for animated
	 * bundles, so otherwise the default of 35 ms stays.
	 */
	@Override
	public void onFrameworkCreated(Bundle s, Application application,
			FooFramework detector) {
		loaderLayout = s.getInt(PARAM_LAYOUT);
		isAnimation = s.getBoolean(PARAM_IS_ANIMATION);
		if(isAnimation){
			animationViewId = s.getInt(PARAM_ANIMATION_VIEW_ID);
			animationImages = s.getIntArray(PARAM_ANIMATION_IMAGES);
			timespace = s.getLong(PARAM_TIMESPACE);
		}
		interceptTouch = s.getBoolean(PARAM_INTERCEPT_TOUCH);
	}

	/**
	 * Collects overlay settings for onFrameworkCreated; the four-argument constructor turns
	 * animation on.
	 */
	public static class Builder {
		private int loaderLayout = 0;
		private boolean devMode = false;
		private boolean isAnimation = false;
		private boolean interceptTouch = true;
		private int animationViewId = 0;
		private int[] animationImages;
		private long timespace;

		public Builder(int loaderLayout) {
			this.loaderLayout = loaderLayout;
		}

		public Builder(int loaderLayout, int animationViewId, int[] animationImages, long timeSpace) {
			this.loaderLayout = loaderLayout;
			this.isAnimation = true;
			this.animationViewId = animationViewId;
			this.animationImages = animationImages;
			this.timespace= timeSpace;

		}

		public Builder setDevMode(boolean devMode) {
			this.devMode = devMode;
			return this;
		}

		public Builder setLoaderLayout(int loaderLayout) {
			this.loaderLayout = loaderLayout;
			return this;
		}

		public Builder setIsAnimation(boolean isAnimation) {
			this.isAnimation = isAnimation;
			return this;
		}

		public Builder setAnimationViewId(int animationViewId) {
			this.animationViewId = animationViewId;
			return this;
		}

		public Builder setInterceptTouch(boolean interceptTouch) {
			this.interceptTouch = interceptTouch;
			return this;
		}

		public Builder setAnimationImages(int[] animationImages) {
			this.animationImages = animationImages;
			return this;
		}

		public Builder setTimespace(long timespace) {
			this.timespace = timespace;
			return this;
		}

		/**
		 * Every key is written, so interceptTouch keeps its true default here, unlike the
		 * single-int build.
		 */
		public Bundle build() {
			Bundle b = new Bundle();
			b.putInt(PARAM_LAYOUT, loaderLayout);
			b.putInt(PARAM_ANIMATION_VIEW_ID, animationViewId);
			b.putBoolean(PARAM_IS_ANIMATION, isAnimation);
            b.putBoolean(PARAM_INTERCEPT_TOUCH, interceptTouch);
			b.putBoolean(PARAM_DEV_MODE, devMode);
			b.putIntArray(PARAM_ANIMATION_IMAGES, animationImages);
			b.putLong(PARAM_TIMESPACE, timespace);
			return b;
		}
	}

	/**
	 * Holds per-activity state: the overlay view, the show counter, the animation frame index and
	 * its self-reposting runnable.
	 */
	private final class ActivityHookImplementation implements ActivityHook {
		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent data) {
		}

		int loaderCount = 0;
		View overlay;
		ImageView animationImageView;
		Runnable updateLogoRunnable;
		int imageIndex = 0;
		OverlayListener listener;
		@Override
		public void onCreate(final Activity activity, Bundle savedInstanceState) {
			// The null check makes a repeated onCreate reuse the existing overlay instead of
			// adding a second one.
			if (overlay == null) {
				overlay = activity.getLayoutInflater().inflate(loaderLayout,
						null);
				overlay.setVisibility(View.GONE);
				// Consuming every touch keeps the views beneath the overlay from receiving taps
				// while it is shown.
				if (interceptTouch)
					overlay.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							return true;
						}
					});
				if(isAnimation) {
					animationImageView = (ImageView) overlay.findViewById(animationViewId);
					// Each run advances one frame and reposts itself after timespace, so the loop
					// continues until stopAnimation removes it.
					updateLogoRunnable = new Runnable() {
						@Override
						public void run() {
							updateLogo(activity);
							handler.postDelayed(updateLogoRunnable, timespace);
						}
					};
				}
				// Added after the existing content, so it lies above the activity's layout and
				// fills it.
				activity.addContentView(overlay, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				if(listener!=null){
					listener.onViewCreated(overlay);
				}
			}

		}
		@Override
		public void onConfigurationChanged(Activity activity, Configuration newConfig) {

		}

		@Override
		public void onDestroy(Activity activity) {
			// Stops pending frames and drops the map entry, so later show or hide calls for this
			// activity do nothing.
			stopAnimation(activity);
			hooks.remove(activity);
		}

		@Override
		public void onPause(Activity activity) {
		}

		@Override
		public void onRequestPermissionsResult(int requestCode,
				String[] permissions, int[] grantResults) {
		}

		@Override
		public void onResume(Activity activity) {
		}

		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onStart(Activity activity) {
		}

		@Override
		public void onStop(Activity activity) {
		}

	}

	/**
	 * Expects an activity registered by onActivityCreated. The listener only fires if it is set
	 * before the hook's onCreate inflates the overlay.
	 */
	public void setListener(Activity activity,OverlayListener listener){
		hooks.get(activity).listener=(listener);
	}

	/**
	 * Null until the hook's onCreate has inflated the view.
	 */
	public View getOverlay(Activity activity){
		return hooks.get(activity).overlay;
	}

	/**
	 * Advances the frame with wraparound: with three images the index goes 0, 1, 2, 0.
	 */
	private void updateLogo(Activity a) {
		if (animationImages == null || animationImages.length == 0 || a== null ) {
			return;
		}
		if(hooks.get(a)==null ||hooks.get(a).animationImageView==null ) {
			return;
		}
		hooks.get(a).imageIndex++;
		if (hooks.get(a).imageIndex > animationImages.length - 1) {
			hooks.get(a).imageIndex = 0;
		}
		hooks.get(a).animationImageView
				.setImageResource(animationImages[hooks.get(a).imageIndex]);
	}

}
