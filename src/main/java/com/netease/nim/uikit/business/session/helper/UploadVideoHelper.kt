/*
 * Compresses a chosen video into a new file in the app's video storage and reports progress,
 * completion, cancellation or errors through a CompressVideoCallback. videoCompression checks the
 * source, picks a timestamped destination and hands off to one of two engines:
 * VideoCompressHelper's FFmpeg run or a LiTr MediaTransformer transcode. The useRxFFmpeg flag
 * picks the engine, and cancelVideoCompression reads the same flag so it stops that engine. Each
 * engine's events go to a private adapter class, which forwards only rising progress and checks
 * that the output file exists before reporting success.
 */
package com.netease.nim.uikit.business.session.helper

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.text.TextUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileProviderUtils
import com.linkedin.android.litr.MediaTransformer
import com.linkedin.android.litr.TransformationListener
import com.linkedin.android.litr.TransformationOptions
import com.linkedin.android.litr.analytics.TrackTransformationInfo
import com.linkedin.android.litr.io.MediaRange
import com.netease.nim.uikit.common.util.VideoUtils
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import java.util.UUID

class UploadVideoHelper {

    /**
     * Created anew for each MediaCodec compression and released by its listener on completion;
     * cancel acts on whichever one was created last.
     */
    private var mediaTransformer: MediaTransformer? = null
    /**
     * Id of the latest LiTr job, empty until compressByMediaCodec runs; a second compression
     * overwrites the id that cancel uses.
     */
    private var currentCompressId = ""
    /**
     * Fixed to true, so videoCompression and cancelVideoCompression both take the FFmpeg branch.
     */
    private val useRxFFmpeg = true

    companion object {
        @JvmStatic
        val instance by lazy {
            UploadVideoHelper()
        }

        const val TAG = "UploadVideoHelper"

        // rotation-degrees value to apply when playing (int)
        val KEY_ROTATION = "rotation-degrees"
    }

    /**
     * For FFmpeg this calls exit on the shared RxFFmpegInvoke, not on a particular job; for LiTr
     * it cancels by the stored id.
     */
    fun cancelVideoCompression() {
        Blog.d(TAG, "cancelVideoCompression useRxFFmpeg:$useRxFFmpeg currentCompressId:$currentCompressId")
        if (useRxFFmpeg) {
            VideoCompressHelper.instance.exit()
        } else {
            mediaTransformer?.cancel(currentCompressId)
        }
    }

    /**
     * A null or empty path, or a missing file, is reported through callback.onError and nothing
     * starts; otherwise the result arrives later on the callback.
     */
    fun videoCompression(context: Context, sourcePath: String?, callback: CompressVideoCallback?) {
        if (TextUtils.isEmpty(sourcePath)) {
            callback?.onError("SourcePath is Empty.sourcePath:$sourcePath")
            return
        }
        val file = File(sourcePath!!)
        if (!file.exists()) {
            callback?.onError("File does not exit.sourcePath:$sourcePath")
            return
        }

        // Taken before the engine starts, so the finish log reports the whole elapsed time.
        val start = System.currentTimeMillis()

        // The name is the current millis plus the source name, such as <millis>_clip.mp4, so
        // repeated compressions of one file get distinct paths.
        val destPath = StorageUtil.getWritePath("${System.currentTimeMillis()}_${file.name}", StorageType.TYPE_VIDEO)
        Blog.d(TAG, "videoCompression useRxFFmpeg:$useRxFFmpeg length:${file.length()} sourcePath:$sourcePath\ndestPath:$destPath")
        if (useRxFFmpeg) {
            VideoCompressHelper.instance.runFFmpeg(sourcePath, destPath!!, MyRxFFmpegSubscriber(callback, destPath, start))
        } else {
            compressByMediaCodec(context, sourcePath, destPath!!, start, callback)
        }
    }

    /**
     * Reads size and rotation through VideoUtils, derives the target size and starts an
     * asynchronous LiTr transcode of the whole source to VP9; a zero width or height ends in
     * onError.
     */
    private fun compressByMediaCodec(context: Context, sourcePath: String, destPath: String, start: Long, callback: CompressVideoCallback?) {
        VideoUtils.getInstance().generateVideoInfo(sourcePath)
        var videoHeight = VideoUtils.getInstance().videoHeight
        var videoWidth = VideoUtils.getInstance().videoWidth
        val videoRotation = VideoUtils.getInstance().videoRotation
        if (videoHeight == 0 || videoWidth == 0) {
            callback?.onError("videoHeight:$videoHeight videoWidth:$videoWidth.sourcePath:$sourcePath")
            return
        }
        // Scale the shorter side down to 540 while keeping the aspect ratio
        if (videoHeight > videoWidth) {
            if (videoWidth > 540) {
                // Portrait example: 1080x1920 becomes 540x960, with integer division truncating.
                videoHeight = videoHeight * 540 / videoWidth
                videoWidth = 540
            }
        } else {
            // Landscape or square example: 1920x1080 becomes 960x540; sides at or under 540 stay
            // as they are.
            if (videoHeight > 540) {
                videoWidth = videoWidth * 540 / videoHeight
                videoHeight = 540
            }
        }

        // For rotation 0 or 180 the pair is swapped here and swapped back by createVideoFormat's
        // argument order, so the format gets the scaled width by height; for 90 or 270 it gets
        // height by width, e.g. 960x540 becomes 540 wide and 960 high.
        if (videoRotation != 90 && videoRotation != 270) {
            val temp = videoWidth
            videoWidth = videoHeight
            videoHeight = temp
        }

        mediaTransformer = MediaTransformer(AppConfig.getApplication())
        val targetFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP9, videoHeight, videoWidth)
        targetFormat.setInteger(MediaFormat.KEY_BIT_RATE, 5_000_000)
        targetFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        targetFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5)
        // Writes 0 to the output's rotation key, so players are told to apply no rotation.
        targetFormat.setInteger(KEY_ROTATION, 0)

        val range = MediaRange(0, Long.MAX_VALUE)
        val transformationOptions: TransformationOptions = TransformationOptions.Builder()
                .setGranularity(100)
                .setSourceMediaRange(range)
                .setRemoveMetadata(true)
                .build()

        // Stored before transform starts so cancelVideoCompression can target this job.
        currentCompressId = UUID.randomUUID().toString()
        val sourceUri = FileProviderUtils.uriFromFile(context, File(sourcePath))
        mediaTransformer?.transform(currentCompressId, sourceUri, destPath,
                targetFormat, null,
                MyTransformationListener(callback, destPath, start, mediaTransformer!!),
                transformationOptions)
    }

    /**
     * One instance per compression, so compressProgress starts at 0 for each run.
     */
    private class MyRxFFmpegSubscriber constructor(val callback: CompressVideoCallback?,
                          private val destPath: String,
                          val start: Long) : RxFFmpegSubscriber() {
        var compressProgress = 0

        /**
         * Finishing does not prove output was written, so a missing destination file is reported
         * as an error instead.
         */
        override fun onFinish() {
            val file = File(destPath)
            if (!file.exists()) {
                callback?.onError("onFinish.DestFile does not exit.destPath:$destPath")
                return
            }
            Blog.d(TAG, "onFinish time:${(System.currentTimeMillis() - start) / 1000}s length:${file.length()}")
            callback?.onFinish(file)
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            Blog.d(TAG, "onProgress $progress")
            // Only strictly rising values go on: 0 and repeats are dropped, so 10, 10, 8, 12
            // forwards 10 and then 12.
            if (progress > compressProgress) {
                compressProgress = progress
                callback?.onProgress(progress, progressTime)
            }
        }

        override fun onCancel() {
            Blog.d(TAG, "onCancel")
            callback?.onCancel()
            VideoCompressHelper.instance.exit()
        }

        /**
         * A null message becomes an empty string, so the callback always gets a String.
         */
        override fun onError(message: String?) {
            callback?.onError(message ?: "")
            Blog.e(TAG, "onError message:$message")
        }
    }

    private class MyTransformationListener(val callback: CompressVideoCallback?,
                                      private val destPath: String,
                                      private val start: Long,
                                      private val mediaTransformer: MediaTransformer) : TransformationListener {
        var compressProgress = 0

        override fun onStarted(id: String) {
            Blog.d(TAG, "onStarted $id")
        }

        override fun onProgress(id: String, progress: Float) {
            Blog.d(TAG, "onProgress $progress")
            // The fraction becomes a percent, e.g. 0.456 gives 45; progressTime is always 0 on
            // this path.
            val temp = (progress * 100).toInt()
            if (temp > compressProgress) {
                compressProgress = temp
                callback?.onProgress(temp, 0)
            }
        }

        override fun onCompleted(id: String, trackTransformationInfos: MutableList<TrackTransformationInfo>?) {
            // Released before the file check, so this transformer is not used again after
            // completion.
            mediaTransformer.release()
            val file = File(destPath)
            if (!file.exists()) {
                callback?.onError("onFinish.DestFile does not exit.destPath:$destPath")
                return
            }
            Blog.d(TAG, "onFinish time:${(System.currentTimeMillis() - start) / 1000}s length:${file.length()}")
            callback?.onFinish(file)
        }

        override fun onCancelled(id: String, trackTransformationInfos: MutableList<TrackTransformationInfo>?) {
            Blog.d(TAG, "onCancel")
            callback?.onCancel()
            VideoCompressHelper.instance.exit()
        }

        override fun onError(id: String, cause: Throwable?, trackTransformationInfos: MutableList<TrackTransformationInfo>?) {
            callback?.onError(cause?.message ?: "")
            Blog.e(TAG, "onError message:${cause?.message ?: ""}")
        }
    }
}

/**
 * LiTr 1.4.16 (the newest on Maven Central) has no such option: its muxer writes only the
 * transcoded tracks, so the source's metadata is already left out.
 */
private fun TransformationOptions.Builder.setRemoveMetadata(remove: Boolean): TransformationOptions.Builder = this
