/*
 * Opens images in the file viewer reached through ARouter. showImageList starts at the given
 * position in a copy of the list; showImage passes one URL as a one-item list at index 0.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IFileViewerProvider

import kotlin.jvm.JvmStatic

object NoahImageHelper {
    @JvmStatic
    fun showImageList(context: Context, pathList: ArrayList<String>, position: Int) {
        fileViewerProvider.previewMultiPic(context, "url", position, ArrayList(pathList))
    }

    @JvmStatic
    fun showImage(context: Context, url: String) {
        fileViewerProvider.previewMultiPic(context, "url", 0, ArrayList<String>().apply { add(url) })
    }

    /**
     * 文件预览provider
     */
    private val fileViewerProvider: IFileViewerProvider by lazy {
        ARouter.getInstance()
            .build("/message/file_viewer_provider")
            .navigation() as IFileViewerProvider
    }
}
