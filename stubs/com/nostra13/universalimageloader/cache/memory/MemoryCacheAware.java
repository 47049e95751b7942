// Stand-in for com.nostra13.universalimageloader.cache.memory.MemoryCacheAware (universal-image-loader 1.8; 1.9.5,
// which is served, renamed it to MemoryCache).
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

public interface MemoryCacheAware<K, V> {

    V get(K key);

    V remove(K key);

    Collection<K> keys();
}
