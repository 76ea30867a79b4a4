/*
 * Uploads the image file named in the intent for text recognition and, when any text comes back,
 * opens the result page with it. initData checks the file first. textPicker then wraps the file in
 * a multipart part and gets an observable from the view model. The observable runs with ioToMain,
 * and the subscription is added to mDisposable. Both the success handler and the error handler
 * touch the UI, so they depend on results being delivered on the main thread.
 */
package com.ixtavan.tata.message.textpicker

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showTextToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.viewmodel.textpicker.TextPickerViewModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
提词器-图片扫描activity
 */
@Route(path = "/message/text_picker_scan")
class TextPickerScanActivity : BaseMvvmActivity<TextPickerViewModel>() {
    private var scanAnimator: ObjectAnimator? = null

    companion object {
        const val TAG = "TextPickerScanActivity"
    }

    override fun getLayout(): Int = R.layout.activity_text_picker

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        InjectorUtils.getTextPickerViewModelFactory()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }


    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getTitle(context: Context): String {
        return resources.getString(R.string.share_text_picker)
    }

    private fun initData() {
        // 解析 Intent 参数
        val imagePath = intent?.getStringExtra("text_picker_image_path") ?: ""

        val imageFile = File(imagePath)
        val imageExit = imageFile.exists()
        Blog.d(TAG, "imagePath:$imagePath imageExit:$imageExit")
        // An empty path and a path to a file that does not exist both end the page without an
        // upload.
        if (!TextUtils.isEmpty(imagePath) && imageExit) {
            //初始化动画
            startScanAnimator()
            //开始图片识别
            textPicker(imageFile)
        } else {
            finish()
        }
    }

    private fun textPicker(imageFile: File) {
        //构建参数
        // 生成请求体
        val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), imageFile)
        // 生成file字段
        val body = MultipartBody.Part.createFormData("file", imageFile.name, requestBody)
        //获取对应的Observable
        val textPicker = mViewModel.textPicker(body)
            .ioToMain()
            .subscribe(
                {
                    Blog.d(TAG, "textPicker.result:${it}")
                    //结束动画
                    cancelScanAnimator()
                    var textPickerText = ""
                    // Non-empty entries are joined, each followed by a newline. For example,
                    // ["Hello", "", "World"] becomes "Hello\nWorld\n", and the trailing newline is
                    // kept.
                    it.forEach { text ->
                        if (!TextUtils.isEmpty(text)) {
                            textPickerText += "$text\n"
                        }
                    }
                    // An empty list, or a list of only empty strings, leaves the page open and
                    // shows a toast.
                    if (textPickerText.isEmpty()) {
                        showTextToast(resources.getString(R.string.text_picker_check_nothing))
                    } else {
                        val from = intent?.getStringExtra("text_picker_from") ?: ""
                        // The image path and the "text_picker_from" extra are passed on unchanged
                        // along with the joined text.
                        SkipUtils.getInstance().skipToTextPickResultActivity(this@TextPickerScanActivity, imageFile.path, textPickerText, from)
                        // The scan page is finished after navigating, so going back from the
                        // result page does not return here.
                        finish()
                    }

                },
                {
                    // On failure the animation stops and the same toast as an empty result is
                    // shown. The page stays open.
                    it.printStackTrace()
                    //结束动画
                    cancelScanAnimator()
                    showTextToast(resources.getString(R.string.text_picker_check_nothing))
                }
            )
        textPicker.addTo(mDisposable)
    }

    private fun startScanAnimator() {
    }

    private fun cancelScanAnimator() {

    }

}
