/*
 * Draws the image clipped to a rectangle with rounded corners that matches the view's current
 * size.
 */
package com.ixtavan.tata.message.widget.imageView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆角图片
 */
class RoundCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * 6 dp converted to pixels. For example, it is 18 px at density 3.0.
     */
    private val radius = 6 * resources.displayMetrics.density
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // The rectangle and path are rebuilt on each draw, so the clip follows any change in size.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
