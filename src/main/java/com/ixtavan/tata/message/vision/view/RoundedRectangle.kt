/*
 * A drawable that fills its bounds with one color, with corners rounded by 1dp. setAlpha and
 * setColorFilter both act on the single paint used to draw it.
 */
package com.ixtavan.tata.message.vision.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.ixtavan.tata.library.utils.dp2pxFloat

class RoundedRectangle(rectBackground: Int) : Drawable() {
    private val rectPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawableBounds: RectF = RectF()

    init {
        rectPaint.color = rectBackground
    }

    override fun draw(canvas: Canvas) {
        // The current bounds are copied into the reused RectF on each draw, so a change of bounds
        // shows on the next draw with no new allocation.
        drawableBounds[bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat()] = bounds.bottom.toFloat()
        canvas.drawRoundRect(drawableBounds, dp2pxFloat(1f), dp2pxFloat(1f), rectPaint)
    }

    override fun setAlpha(alpha: Int) {
        rectPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        rectPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
