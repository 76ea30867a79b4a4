/*
 * Builds an FFmpeg command that re-encodes a video to H.264 in MP4 with its shorter side scaled to
 * 540 and runs it through RxFFmpeg, sending events to the given subscriber; exit stops the shared
 * invoker.
 */
package com.netease.nim.uikit.business.session.helper

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.util.Arrays

class VideoCompressHelper private constructor() {
    companion object {
        @JvmStatic
        val instance = VideoCompressHelper()
    }

    fun runFFmpeg(sourcePath: String, destPath: String, rxFFmpegSubscriber: RxFFmpegSubscriber) {
        val command = RxFFmpegCommandList().apply {
            append("-i")
            append(sourcePath)
            append("-max_muxing_queue_size")
            append("4096")
            append("-vf")
            // Portrait or square sources get width 540, landscape ones height 540; -2 sets the
            // other side to keep the aspect ratio with an even value, e.g. 1920x1080 becomes
            // 960x540.
            append("scale='if(lte(iw,ih),540,-2)':'if(lte(iw,ih),-2,540)'")
            append("-c:v")
            append("libx264")
            append("-preset")
            append("superfast")
            // Higher CRF gives lower quality and smaller files.
            append("-crf")
            append("26")
            append("-f")
            append("mp4")
            append(destPath)
        }.build()
        val commandStr = Arrays.toString(command)
        Blog.d(VideoCompressHelper::class.java.simpleName, commandStr)
        CrashReport.putUserData(AppConfig.getApplication(), "ffmpeg", commandStr)
        // Characters past the 200th are also stored under a second key.
        if (commandStr.length > 200) {
            CrashReport.putUserData(AppConfig.getApplication(), "ffmpeg1", commandStr.substring(200))
        }
        RxFFmpegInvoke.getInstance().setDebug(true)
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(rxFFmpegSubscriber)
    }

    fun exit() {
        RxFFmpegInvoke.getInstance().exit()
    }
}
