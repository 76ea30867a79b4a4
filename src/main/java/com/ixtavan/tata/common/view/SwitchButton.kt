package com.ixtavan.tata.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton
import com.ixtavan.tata.library.utils.dp2pxFloat

/**
 * An iOS-style switch: a rounded track with a round thumb. A tap toggles it with the thumb
 * sliding across; the checked-change listener is told of every change of state.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CompoundButton(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val trackRect = RectF()
    private val thumbInset = dp2pxFloat(2f)

    /**
     * Thumb position: 0 at the left (off), 1 at the right (on).
     */
    private var thumbFraction = if (isChecked) 1f else 0f
    private var animator: ValueAnimator? = null

    init {
        background = null
        buttonDrawable = null
        isClickable = true
    }

    /**
     * Sets the state at once, without the slide.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        animator?.cancel()
        thumbFraction = if (checked) 1f else 0f
        invalidate()
    }

    /**
     * Sets the state and slides the thumb to its new place.
     */
    fun setCheckedAndStartAnimate(checked: Boolean) {
        val from = thumbFraction
        super.setChecked(checked)
        animator?.cancel()
        animator = ValueAnimator.ofFloat(from, if (checked) 1f else 0f).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                thumbFraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun toggle() {
        setCheckedAndStartAnimate(!isChecked)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(dp2pxFloat(DEFAULT_WIDTH_DP).toInt(), widthMeasureSpec)
        val height = resolveSize(dp2pxFloat(DEFAULT_HEIGHT_DP).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0) return
        trackRect.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)
        trackPaint.color = blend(COLOR_OFF, COLOR_ON, thumbFraction)
        canvas.drawRoundRect(trackRect, h / 2, h / 2, trackPaint)
        val radius = h / 2 - thumbInset
        val left = trackRect.left + h / 2
        val right = trackRect.right - h / 2
        val cx = left + (right - left) * thumbFraction
        canvas.drawCircle(cx, trackRect.centerY(), radius, thumbPaint)
    }

    private fun blend(from: Int, to: Int, fraction: Float): Int {
        fun channel(shift: Int): Int {
            val a = (from shr shift) and 0xFF
            val b = (to shr shift) and 0xFF
            return (a + (b - a) * fraction).toInt() and 0xFF
        }
        return (channel(24) shl 24) or (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
        private const val DEFAULT_WIDTH_DP = 51f
        private const val DEFAULT_HEIGHT_DP = 31f
        private val COLOR_ON = Color.parseColor("#0088FF")
        private val COLOR_OFF = Color.parseColor("#E2E2E4")
    }
}
