/*
 * Configures the Universal Image Loader singleton once, when the framework starts. The static
 * build methods produce the bundle handed to onFrameworkCreated. That method layers optional
 * placeholder and error drawables onto the shared default display options, then initializes
 * ImageLoader with fixed cache, thread and decoder settings. The getDefault methods expose the
 * same base options, so callers can build per-request options that start from it.
 */
package mobi.ixtevan.framework.feature.imageloading;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooFramework;

public class FeatureImageLoading implements Feature {

    private static final String PARAM_PLACEHOLDER = "placeholder";
    private static final String PARAM_ERRORHOLDER = "errorholder";

    /**
     * Packs two drawable resource ids that onFrameworkCreated reads back under the same keys; the
     * error id is used both for an empty URI and for a failed load.
     */
    public static Bundle build(int placeHolder, int errorHolder){
        Bundle b = new Bundle();
        b.putInt(PARAM_PLACEHOLDER, placeHolder);
        b.putInt(PARAM_ERRORHOLDER, errorHolder);
        return b;
    }

    /**
     * Returning null makes onFrameworkCreated skip the holder drawables and keep only the default
     * display options.
     */
    public static Bundle build(){
        return null;
    }

    @Override
    public void onActivityCreated(ActivityState actState, Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onFrameworkCreated(Bundle s, Application application,
                                   FooFramework framework) {
        DisplayImageOptions.Builder dio = getDefaultDisplayImageOptionsBuilder();
        // A missing key reads as 0 from getInt, so a bundle lacking one of the ids passes resource
        // 0 for that holder.
        if (s != null) {
            int placeHolder = s.getInt(PARAM_PLACEHOLDER);
            int errorHolder = s.getInt(PARAM_ERRORHOLDER);
            dio.showImageForEmptyUri(errorHolder);
            dio.showImageOnFail(errorHolder);
            dio.showImageOnLoading(placeHolder);
        }
        File cacheDir = StorageUtils.getCacheDirectory(application);
        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache is
        // capped at 50 * 1024 * 1024 = 52,428,800 bytes or 100 files. Five loader threads run at
        // Thread.NORM_PRIORITY - 2 = 3 and take tasks first in, first out.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                application)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(application))
                .imageDecoder(new BaseImageDecoder(FooApplication.DEBUG))
                .defaultDisplayImageOptions(dio.build());
        if (FooApplication.DEBUG)
            config.writeDebugLogs();
        // Must run before any ImageLoader display call, because the singleton has no configuration
        // until this init.
        ImageLoader.getInstance().init(config.build());

    }

    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        return getDefaultDisplayImageOptionsBuilder().build();
    }

    /**
     * These base options are shared by the global default and by callers: disk caching on, memory
     * caching off, the view not reset before loading, and EXIF orientation ignored.
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(false);
    }
}
