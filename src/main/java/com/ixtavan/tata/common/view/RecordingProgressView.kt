/*
 * Draws a recording progress ring: a grey full circle, and a blue arc from the top for the
 * fraction already recorded. setMaxRecordTime sets the limit, and setCurrentTime maps elapsed
 * milliseconds to that fraction and redraws. onMeasure insets the arc bounds by half the stroke so
 * the whole stroke stays inside the view.
 */
package com.ixtavan.tata.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2pxFloat

class RecordingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "RecordingProgressView"
        private const val twoMinutesMs =  1000f * 60 * 2
        private const val fiveMinutesMs =  1000f * 60 * 5
    }

    private var progress = 0f
    /**
     * Limit in milliseconds, 30 minutes until setMaxRecordTime is called.
     */
    private var maxValue =  1000f * 60 * 30
    private val paintGrey: Paint = Paint()
    private val paintBlue: Paint = Paint()
    private val strokeWidth = dp2pxFloat(1f)
    private var rectF = RectF()

    init {
        paintGrey.apply {
            color = Color.parseColor("#E2E2E4")
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@RecordingProgressView.strokeWidth
        }
        paintBlue.apply {
            color = Color.parseColor("#0088FF")
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = this@RecordingProgressView.strokeWidth
        }
    }

    fun setMaxRecordTime(maxMs : Int) {
        Blog.d(TAG, "setMaxRecordMinutes: $maxMs")
        maxValue = maxMs.toFloat()
    }

    fun setCurrentTime(timeMs: Long) {
        val oneRing: Int = 10 * 60 * 1000

        // Limits under 10 minutes map linearly. Longer limits use a piecewise scale: the first
        // quarter ring covers 0 to 2 minutes, the second quarter covers 2 to 5, and the last half
        // covers the rest up to the limit. With a 30-minute limit, 3.5 minutes gives 0.25 + 0.5/4
        // = 0.375, and 17.5 minutes gives 0.5 + 0.5/2 = 0.75.
        progress = if (maxValue < oneRing) {
            timeMs.toFloat() / maxValue.toFloat()
        } else if (timeMs < twoMinutesMs) {
            timeMs.toFloat() / twoMinutesMs.toFloat() / 4f
        } else if (timeMs < fiveMinutesMs) {
            0.25f + (timeMs - twoMinutesMs) / (fiveMinutesMs - twoMinutesMs) / 4f
        } else {
            0.5f + (timeMs - fiveMinutesMs) / (maxValue - fiveMinutesMs) / 2f
        }
        Log.v(TAG, "setCurrentTime: $timeMs, $progress")
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Half the stroke is inset on each side because a stroke is centered on the arc's path.
        rectF.set(
            strokeWidth / 2f,
            strokeWidth / 2f,
            measuredWidth.toFloat() - strokeWidth / 2f,
            measuredHeight.toFloat() - strokeWidth / 2f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(rectF, 0f, 360f, false, paintGrey)
        if (progress > 0) {
            // -90 degrees starts the arc at the top; a positive sweep runs clockwise.
            canvas.drawArc(rectF, -90f, 360f * progress, false, paintBlue)
        }
    }
}
