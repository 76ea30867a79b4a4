/*
 * Draws a pull-down indicator whose look is driven by one value, the pull offset set through
 * setPosition. The offset is divided by the view's own height to get a progress ratio. onDraw maps
 * that ratio to one growing dot, then three spreading dots that fade out. setBackground maps the
 * same ratio to the whole view's alpha. setPosition updates the offset, applies the alpha, then
 * calls invalidate so onDraw reruns with the new offset.
 */
package com.ixtavan.tata.message.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R

class DragHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val TAG = "DragHeaderView"

    /**
     * The middle dot grows to bigCircleSize, then shrinks to smallCircleSize as the two side dots
     * slide out.
     */
    private val bigCircleSize = dp2px(5f)
    private val smallCircleSize = dp2px(3f)
    /**
     * This is the largest distance from the centre to each side dot, reached when scale hits 1.
     */
    private val maxCircleMargin = dp2px(20f)


    var paint: Paint
    var offset: Float = 0f // 下拉时的高度
    var parentHeight: Int = 0

    init {
        setBackgroundColor(Color.argb(255, 239, 239, 239))
        paint = Paint().apply {
            alpha = 255
            color = ContextCompat.getColor(context, R.color.color_686868F)
            //设置抗锯齿
            isAntiAlias = true
        }
    }

    /**
     * 设置当前view中的drawable的状态，
     *
     * @param position 列表滑动的偏移高度
     */
    fun setPosition(position: Int) {
        offset = position.toFloat()
        Log.v(
            TAG,
            "offset=$offset ${height} progress= ${offset / height} scale=${((offset / height) - 1f / 6) * 6}"
        )
        setBackground()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Every dot is centred vertically at offset / 2, which is the middle of the pulled-down
        // area.
        val progress = offset / height
        // Only the first branch draws with this fully opaque alpha; the else branch replaces
        // it.
        paint.alpha = 255
        if (progress < 0.1f) { // 下拉0.1f时, 中心点半径为bigCircleSize
            // The radius grows linearly from 0 to bigCircleSize over progress 0 to 0.1. For
            // example, progress 0.05 gives half of bigCircleSize.
            val circleSize = bigCircleSize * progress / 0.1f
            canvas.drawCircle((width / 2).toFloat(), offset / 2, circleSize, paint)
            Log.v(TAG, "circleSize=$circleSize")
        } else {
            // 缩放值 范围为[出现, 最大]
            val scale = ((progress - 0.1f) / 0.15f).coerceAtMost(1f) //0.1~0.25 0.25为scale最大时,圆心到边的距离
            // 下拉0.1f以上时半径由bigCircleSize逐渐变化到smallCircleSize
            val middleSize = bigCircleSize - (bigCircleSize - smallCircleSize) * scale
            // At progress 0.25 or less, the raw value is 255 or more and is clamped to 255. At
            // 0.325 it is about 127, and at 0.4 or more it is clamped to 0. The dots therefore
            // fade out over progress 0.25 to 0.4.
            paint.alpha = (255 * (1f - ((progress - 0.25f) / 0.15f))).toInt().coerceAtLeast(0)
                .coerceAtMost(255) // 开始消失
            // 圆心
            canvas.drawCircle(width / 2f, offset / 2, middleSize, paint)
            // The side dots move apart in step with the middle dot's shrinking. At progress 0.175,
            // scale is 0.5, so each side dot sits half of maxCircleMargin from the centre.
            val margin = maxCircleMargin * scale
            Log.v(TAG, "scale=$scale middleSize=$middleSize  margin=$margin")
            // 左边的圆点
            canvas.drawCircle(
                width / 2f - margin,
                offset / 2,
                smallCircleSize.toFloat(),
                paint
            )
            // 右边的圆点
            canvas.drawCircle(
                width / 2f + margin,
                offset / 2,
                smallCircleSize.toFloat(),
                paint
            )
        }
    }


    /**
     * 根据下拉高度，改变背景颜色
     */
    private fun setBackground() {
        // This uses the same progress ratio as onDraw, so the background fade stays in step with
        // the dots.
        val progress = offset / height
        // The view stays fully opaque up to progress 0.25 because the result is capped at 1 below.
        // It then drops linearly, for example to 0.5 at progress 0.75.
        val alpha = 1 - progress + 0.25f
        val alphaActual = if (alpha > 1) 1f else alpha
        // This sets the alpha of the whole view, so the dots fade along with the background.
        this.alpha = alphaActual
        Blog.d(TAG, "setBackground: progress=$progress, alpha=$alphaActual")
    }
}
