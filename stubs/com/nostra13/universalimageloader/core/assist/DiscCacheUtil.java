// Stand-in for com.nostra13.universalimageloader.core.assist.DiscCacheUtil (universal-image-loader 1.8; 1.9.5,
// which is served, has utils.DiskCacheUtils instead, to which this delegates).
package com.nostra13.universalimageloader.core.assist;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

public final class DiscCacheUtil {

    private DiscCacheUtil() {
    }

    /**
     * Removes the cached file of the image from the disc cache.
     */
    public static void removeFromCache(String imageUri, DiskCache discCache) {
        DiskCacheUtils.removeFromCache(imageUri, discCache);
    }
}
