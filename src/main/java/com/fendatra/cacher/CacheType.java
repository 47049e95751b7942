package com.fendatra.cacher;

/**
 * Constant holder only; the private constructor keeps it from being instantiated.
 */
public final class CacheType {

    /**
     * Every object stored in the cache is stored along with the number of milliseconds the object is
     * valid for. The number of milliseconds is added to present time, so as to give it the time when the object
     * is to expire. Check the set() method to see how that is done
     * However if one doesn't want the resource to expire, passing 0 as life will save 0 as the death time,
     * so this constant covers that scenario
     */
    public static final int CACHE_NEVER_DIE = 0;

    private CacheType() {
    }

}
