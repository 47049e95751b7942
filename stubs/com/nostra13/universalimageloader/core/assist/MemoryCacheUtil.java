// Stand-in for com.nostra13.universalimageloader.core.assist.MemoryCacheUtil (universal-image-loader 1.8; 1.9.5,
// which is served, has utils.MemoryCacheUtils instead, to which this delegates).
package com.nostra13.universalimageloader.core.assist;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public final class MemoryCacheUtil {

    private MemoryCacheUtil() {
    }

    /**
     * Removes every cached size of the image from the memory cache.
     */
    public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
        MemoryCacheUtils.removeFromCache(imageUri, memoryCache);
    }
}
