/*
 * Shows a picked image with its recognized text, both read from intent extras, and lets the user
 * drag a handle to move the split between them. The handle's touch listener stores the pointer's
 * raw Y on ACTION_DOWN. Each ACTION_MOVE passes the distance since the previous event to
 * resizeLayout and then updates lastY, so each resize uses only the latest step rather than the
 * total drag.
 */
package com.ixtavan.tata.message.textpicker

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R

/**
提词器-展示提词结果activity
 */
@Route(path = "/message/text_picker_result")
class TextPickerResultActivity : BaseActivity() {
    /**
     * Raw screen Y of the last touch event on the handle; it only holds a useful value once
     * ACTION_DOWN has set it.
     */
    private var lastY = 0f

    companion object {
        const val TAG = "TextPickerResultActivity"
    }


    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getTitle(context: Context): String {
        return resources.getString(R.string.share_text_picker)
    }

    override fun getLayout(): Int = R.layout.activity_text_picker_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // 解析 Intent 参数
        val imagePath = intent?.getStringExtra("text_picker_image_path") ?: ""
        val resultText = intent?.getStringExtra("text_picker_result_text") ?: ""
        // The source value is only written to the log on this page.
        val from = intent?.getStringExtra("text_picker_from") ?: ""
        Blog.d(TAG, "imagePath:$imagePath textPickerText:$resultText from:$from")
        // 缺少图片或识别结果时直接关闭页面
        if (imagePath.isEmpty() || resultText.isEmpty()) {
            finish()
        }
        Glide.with(this).load(imagePath).into(findViewById(R.id.textPickerResultImage))
        findViewById<TextView>(R.id.textPickerResultText).text = resultText
        // Dragging the handle moves the split between the picture and the text.
        findViewById<View>(R.id.textPickerResultHandle).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> lastY = event.rawY
                MotionEvent.ACTION_MOVE -> {
                    // Example: a press at rawY 500 then a move to 530 grows the image by 30 px and
                    // lastY becomes 530; a later move to 520 shrinks it by 10.
                    resizeLayout(event.rawY - lastY)
                    lastY = event.rawY
                }
            }
            // Returning true consumes the event; a view that does not consume ACTION_DOWN gets no
            // later move events.
            true
        }
    }

    /**
     * The picture grows by deltaY (shrinks when it is negative) and the text takes the rest.
     */
    private fun resizeLayout(deltaY: Float) {
        val image = findViewById<ImageView>(R.id.textPickerResultImage)
        val params = image.layoutParams
        // The delta is added to the current measured height. coerceAtLeast(0) stops a drag from
        // producing a negative height, which layout params would read as MATCH_PARENT or
        // WRAP_CONTENT; for example, a height of 20 with a delta of -50 gives 0.
        params.height = (image.height + deltaY).toInt().coerceAtLeast(0)
        // The params object is assigned back so the view requests a new layout; changing the
        // height field alone does not apply it.
        image.layoutParams = params
    }
}
