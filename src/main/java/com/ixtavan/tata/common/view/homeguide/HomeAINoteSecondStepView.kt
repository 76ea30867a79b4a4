/*
 * Custom RelativeLayout that fills itself with the second-step AI note guide layout as soon as it
 * is constructed.
 */
package com.ixtavan.tata.common.view.homeguide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ixtavan.tata.common.R

class HomeAINoteSecondStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr ) {
    init {
        // Passing this with attachToRoot true makes this view the parent of the inflated content.
        LayoutInflater.from(context).inflate(R.layout.common_ainote_guide_second_step, this, true)
    }
}
