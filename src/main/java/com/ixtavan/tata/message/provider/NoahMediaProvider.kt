/*
 * Connects ARouter callers to the NIM UI kit's photo capture, image picker and video recording
 * with compression. Video capture takes three steps. captureVideoAndCompress stores a
 * VideoMessageHelper in a field. The caller must then pass the result Intent to
 * getCaptureVideoResult, which forwards it to that helper. The helper's callback shows a dialog
 * and queues compression through videoCompressGeneric. Because only one helper is held, starting a
 * second capture replaces the first. getCaptureVideoResult does nothing if no capture was ever
 * started.
 */
package com.ixtavan.tata.message.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.ixtavan.tata.common.data.VideoCompressCallBack
import com.ixtavan.tata.common.provider.INoahMediaProvider
import com.ixtavan.tata.common.webbrowser.hybrid.DialogManager
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption

import java.util.ArrayList

@Route(path = "/message/media")
class NoahMediaProvider : INoahMediaProvider {
    override fun init(context: Context?) {
        // do Nothing
    }

    private val TAG = "MediaProvider"
    /**
     * Replaced on every capture call and null until the first one.
     */
    private var videoMessageHelper: VideoMessageHelper? = null

    override fun takePhoto(activity: Activity, requestCode: Int) {
        ImagePickerLauncher.takePhoto(activity, requestCode)
    }

    override fun captureVideoAndCompress(
        activity: Activity,
        requestCode: Int,
        taskTag: String,
        maxRecordDuration: Int,
        callBack: VideoCompressCallBack
    ) {
        Log.d(TAG, "captureVideo() called with: activity = $activity, requestCode = $requestCode")
        videoMessageHelper = VideoMessageHelper(activity) {
            Blog.d(
                TAG,
                "captureVideo result ${it.path}"
            )
            DialogManager.getInstance(activity).showDialog(true, "上传中...")
            // The task id is taskTag joined directly with the file path. For example, taskTag
            // "moment_" and path "/v.mp4" give "moment_/v.mp4".
            videoCompressGeneric(activity, taskTag + it.path, it.path, callBack)
        }
        videoMessageHelper?.recordVideo(0, requestCode, maxRecordDuration)
    }


    override fun getIntentResult(data: Intent): String {
        // The key must match the extra the image picker puts in its result Intent.
        val reslist: Any? = data.getSerializableExtra("extra_result_items")
        // A missing extra, or one that is not an ArrayList, yields an empty string rather than
        // JSON.
        val resList = reslist as? ArrayList<*> ?: return ""

        val gson = Gson()

        // A present but empty list serialises to "[]", so callers can tell it apart from the
        // missing case.
        return gson.toJson(resList)
    }

    override fun getCaptureVideoResult(data: Intent) {
        videoMessageHelper?.onCaptureVideoResult(data)
    }

    override fun videoCompressGeneric(
        context: Context,
        taskId: String,
        path: String,
        callBack: VideoCompressCallBack
    ) {
        MessageSender.getInstance().addVideoCompressTask(context, taskId, path, callBack)
    }

    override fun cancelVideoCompressionGeneric(taskId: String, videoCanceledPath: String) {
        MessageSender.getInstance().removeVideoCompressTask(videoCanceledPath)
    }

    /**
     * Multi mode is on, yet the picker is capped at one item. Original-size images are not
     * offered.
     */
    override fun selectImages(activity: Activity, requestCode: Int) {
        // 打开图片选择器并且携带配置参数
        ImagePickerLauncher.selectImages(
            activity, requestCode, DefaultImagePickerOption.getInstance()
                .setPickType(ImagePickerOption.PickType.All)
                .setMultiMode(true)
                .setSelectMax(1)
                .setAllowOriginal(false), true
        )
    }
}
