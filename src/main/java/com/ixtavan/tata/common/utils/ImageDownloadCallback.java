/*
 * Receives per-url results from GlideUtils.downloadImage: the image loaded, or its load was
 * cleared.
 */
package com.ixtavan.tata.common.utils;

public interface ImageDownloadCallback {
	void onImageDownloaded(String url);
	void onImageLoadCleared(String url);
}
