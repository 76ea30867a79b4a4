/*
 * A text view that can show a small colored bar to the left of its text as a list marker.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.tata.library.utils.dp2px

class ULTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    fun setMarker(color: Int) {
        val rectangle: RoundedRectangle = RoundedRectangle(color)
        val bounds = Rect()
        bounds.top = dp2px(0f)
        bounds.left = 0
        bounds.bottom = dp2px(11f)
        bounds.right = dp2px(2f)
        // setCompoundDrawables uses the drawable's existing bounds, so the 2dp by 11dp bar must be
        // sized here before it is attached, 5dp from the text.
        rectangle.bounds = bounds
        setCompoundDrawables(rectangle, null, null, null)
        compoundDrawablePadding = dp2px(5f)
    }

}
