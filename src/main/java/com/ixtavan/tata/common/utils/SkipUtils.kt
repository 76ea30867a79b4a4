/*
 * Routes the app to other screens through ARouter paths and runs the crop step of picture text
 * extraction. For extraction, requestPermissionsAndSkip asks for storage permissions, and a grant
 * leads to skipToUCropActivity, which starts UCrop writing into a temp file. The host activity
 * must then pass its activity result to handleTextPickerCutResult, which reads the output URI
 * through getResultUri and opens the scan screen. skipToAINoteEdit checks the note provider's
 * recording state first and may ask the user before switching documents. The class keeps no
 * instance state and is shared through the lazy companion instance.
 */
package com.ixtavan.tata.common.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.event.AINoteResumeEvent
import com.ixtavan.tata.common.provider.IAINoteProvider
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showTextToast
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import java.io.File

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

class SkipUtils {

    /**
     * 跳转到设备管理详情页面
     */
    fun skipToLoginDeviceDetail(context: Context) {
        ARouter.getInstance().build("/me/login/device")
                .navigation(context)
    }


    /**
     * 跳转到随手记评论的编辑
     *
     * @param documentId 文档id
     */
    fun skipToAINoteEdit(context: Context, documentId: String? = "", callback: ((Boolean) -> Unit)? = null) {
        val iAINoteProvider = ARouter.getInstance().build("/ainote/provider").navigation() as IAINoteProvider
        // The dialog branch needs an Activity; any other context navigates at once, even while a
        // note is recording.
        if (iAINoteProvider.isRecording() && context is Activity) {
            // If recording "A" and asked for "A", the current session resumes by event without
            // opening a screen; if asked for "B", the confirm dialog appears. The default empty id
            // matches only an empty current id.
            if (iAINoteProvider.currentDocumentId() == documentId) {
                EventBus.getDefault().post(AINoteResumeEvent())
                callback?.invoke(true)
            } else {
                DialogUtils.showSubmitDialog(context, "",
                        "当前正在编辑随手记文档,是否要中断,进入新的编辑页面", "确定", "取消",
                        {
                            // CLEAR_TASK takes effect only together with NEW_TASK, so the target
                            // task's activities are cleared before the edit screen starts.
                            ARouter.getInstance().build("/ainote/edit")
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .withString("documentId", documentId)
                                    .navigation(context)
                            callback?.invoke(true)
                        },
                        {
                            // Cancelling reports false and navigates nowhere.
                            callback?.invoke(false)
                        })
            }
        } else {
            ARouter.getInstance().build("/ainote/edit")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withString("documentId", documentId)
                    .navigation(context)
            callback?.invoke(true)
        }
    }

    /**
     * 跳转到随手记长消息的编辑
     *
     * @param sessionId
     * @param sessionType
     */
    fun skipToAINoteEditSendLongTextMode(context: Context, documentId: String, sessionId: String, sessionType: Int) {
        ARouter.getInstance().build("/ainote/longMessage")
                .withString("documentId", documentId)
                .withString("sessionId", sessionId)
                .withInt("sessionType", sessionType)
                .navigation(context)
    }



    //region 图片文字提取-开始
    /**
     * 权限申请
     */
    fun requestPermissionsAndSkip(activity: FragmentActivity, targetImagePath: String) {
        // Both storage permissions are requested together; only a grant reaches the crop screen,
        // and a refusal shows a failure toast.
        PermissionsHelper.instance
                .requestPermission(activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        { isAgreed ->
                            when (isAgreed) {
                                true ->
                                    skipToUCropActivity(activity, targetImagePath = targetImagePath)
                                else ->
                                    ToastUtils.showFailImageToast(R.string.common_permission_request_failed)
                            }
                        })
    }

    /**
     * 跳转本地UCropActivity
     */
    private fun skipToUCropActivity(activity: Activity, targetImagePath: String) {
        // An empty path is logged and the method returns without opening any screen.
        if (TextUtils.isEmpty(targetImagePath)) {
            Blog.d(TAG, "skipToUCropActivity.targetImagePath:$targetImagePath")
            return
        }

        val targetImageFile = File(targetImagePath)
        // UCrop writes its output to this temp file, whose URI handleTextPickerCutResult later
        // reads back.
        val tempFile = FileUtil.getTempFile("text_picker_temp")

        val sourceUri = Uri.fromFile(targetImageFile)
        val destinationUri = Uri.fromFile(tempFile)

        Blog.d(TAG, "skipToUCropActivity.Path:$targetImagePath size:${targetImageFile.length()}")
        // UCrop is configured and started only when RockUtils.useCroppy() is false; otherwise
        // nothing further happens here.
        if (!RockUtils.useCroppy()) {
            val uCropOptions = UCrop.Options()
            uCropOptions.setHideBottomControls(true)
            uCropOptions.setToolbarColor(ContextCompat.getColor(activity, R.color.white))
            uCropOptions.setStatusBarColor(ContextCompat.getColor(activity, R.color.white))

            uCropOptions.setFreeStyleCropEnabled(true)
            // Output is capped at 2048 pixels per side and saved as JPEG at quality 80.
            uCropOptions.withMaxResultSize(2048, 2048)
            uCropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG)
            uCropOptions.setCompressionQuality(80)
            uCropOptions.setToolbarTitle(activity.resources.getString(R.string.text_picker_range))

            // In UCrop's argument order, this allows scaling only on the scale tab, no gestures on
            // the rotate tab and all gestures on the aspect ratio tab.
            uCropOptions.setAllowedGestures(UCropActivity.SCALE, 0, UCropActivity.ALL)

            // start(activity) launches for result with UCrop.REQUEST_CROP, the code that
            // handleTextPickerCutResult filters on.
            UCrop.of(sourceUri, destinationUri)
                    .withOptions(uCropOptions)
                    .start(activity)
        }
    }

    /**
     * 跳转TextPickerResultActivity
     */
    fun skipToTextPickResultActivity(activity: Activity,
                                     textPickerImagePath: String,
                                     textPickerImageText: String,
                                     from: String = "") {
        ARouter.getInstance().build("/message/text_picker_result")
                .withString("text_picker_image_path", textPickerImagePath)
                .withString("text_picker_from", from)
                .withString("text_picker_result_text", textPickerImageText)
                .navigation(activity)
    }

    /**
     * 处理文字提取UCrop的CUT操作返回-跳转TextPickerScan
     */
    @JvmOverloads
    fun handleTextPickerCutResult(activity: Activity,
                                  requestCode: Int, resultCode: Int,
                                  intent: Intent?,
                                  from: String = "") {
        Blog.d(TAG, "handleTextPickerCutResult." + activity::class.simpleName +
                " requestCode:" + requestCode + " resultCode:" + resultCode +
                " intent:" + (intent != null) + " from:" + from)

        // Other request codes and a null intent are ignored, so the method can be called from any
        // onActivityResult.
        if (requestCode != UCrop.REQUEST_CROP || intent == null) {
            return
        }

        // Only OK and UCrop's error code are handled; a cancelled crop falls through with no
        // action.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val cutUri = getResultUri(intent, requestCode)
                Blog.e(TAG, "handleTextPickerCutResult.resultUri:$cutUri")

                // A missing URI or an empty path shows the cut error toast instead of opening the
                // scan screen.
                if (cutUri == null || TextUtils.isEmpty(cutUri.path)) {
                    showTextToast(activity.resources
                            .getString(R.string.text_picker_cut_error))
                    return
                }

                ARouter.getInstance().build("/message/text_picker_scan")
                        .withString("text_picker_from", from)
                        .withString("text_picker_image_path", cutUri.path)
                        .navigation(activity)
            }
            UCrop.RESULT_ERROR -> {
                val cropError = UCrop.getError(intent)
                // An error result without an attached throwable is only logged, and no toast is
                // shown.
                if (cropError == null) {
                    Blog.e(TAG, "handleTextPickerCutResult.cropError == null.")
                    return
                }

                Blog.e(TAG, "handleTextPickerCutResult.message:${cropError.message}")
                showTextToast(activity.resources
                        .getString(R.string.text_picker_cut_error))
            }
        }
    }

    private fun getResultUri(intent: Intent?, requestCode: Int): Uri? {
        if (intent == null) {
            return null
        }

        var uri: Uri? = null
        // Only crop results carry UCrop output, so any other request code yields null; the log
        // records output height, width and aspect ratio.
        if (requestCode == UCrop.REQUEST_CROP) {
            uri = UCrop.getOutput(intent)
            Blog.d(TAG, "REQUEST_CROP:${UCrop.getOutputImageHeight(intent)}" +
                    " :${UCrop.getOutputImageWidth(intent)}" +
                    " :${UCrop.getOutputCropAspectRatio(intent)}")
        }
        return uri
    }
    //endregion

    /**
     * 跳转到隐私页
     */
    fun skipToPrivacyActivity(context: Context){
        ARouter.getInstance().build("/me/personal/privacy")
                .navigation(context)
    }

    companion object {
        const val TAG = "SkipUtils"

        /**
         * Renaming the getter to instance() keeps it from clashing with getInstance() below for
         * Java callers. lazy creates the single object on first access, with synchronized
         * initialization by default.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: SkipUtils by lazy {
            SkipUtils()
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
