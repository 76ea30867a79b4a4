/*
 * Lets other modules reach the message module's media compression through an ARouter path. Video
 * work is handed to the MessageSender singleton and is identified only by the file path string.
 * Image compression runs in the calling thread through UploadImageHelper and returns its output
 * path.
 */
package com.ixtavan.tata.message.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import com.ixtavan.tata.common.provider.ICompressProvider
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.UploadImageHelper

@Route(path = "/message/compress")
class CompressProvider : ICompressProvider {
    /**
     * Empty, so nothing has to be set up before the other calls.
     */
    override fun init(context: Context?) {
        //do Nothing
    }

    override fun videoCompress(context: Context, path: String) {
        Blog.d("MOMENTS_PUBLISH", "CompressProvider.videoCompress:$path")
        MessageSender.getInstance().processTask(context, path)
    }

    override fun cancelVideoCompression(videoCanceledPath: String) {
        Blog.d("MOMENTS_PUBLISH", "CompressProvider.cancelVideoCompression:$videoCanceledPath")
        // Cancellation is matched by the path string alone.
        MessageSender.getInstance().cancelVideoCompress(videoCanceledPath)
    }

   override fun imageCompress(context: Context, path: String): String? {
        val glImage =
            UploadImageHelper.getInstance().singleImageCompression(context, false, path)

        // Returns null when the helper yields no result. Otherwise it returns the compressed
        // file's path, not the input path.
        return glImage?.path
    }
}
