/*
 * A RelativeLayout subclass whose onMeasure override only calls the parent, so layout and
 * measuring work exactly as in a plain RelativeLayout.
 */
package com.ixtavan.tata.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class DebugRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
