/*
 * Called once GlideUtils.downloadImageList has counted every url in its list.
 */
package com.ixtavan.tata.common.utils;

public interface ImageListDownloadCallback {
	void onImageListDownloaded();
}
