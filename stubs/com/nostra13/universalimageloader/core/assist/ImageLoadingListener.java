// Stand-in for com.nostra13.universalimageloader.core.assist.ImageLoadingListener (universal-image-loader 1.8;
// 1.9.5, which is served, moved it to core.listener). It extends the 1.9.5 interface so that 1.9.5's
// ImageLoader.displayImage accepts it.
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
