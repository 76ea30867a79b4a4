/*
 * Builds a FrameLayout whose child views come from common_layout_floating, which is inflated once
 * when the layout is constructed.
 */
package com.ixtavan.tata.common.manager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.ixtavan.tata.common.R

class FloatingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {
    init {
        // attachToRoot is true, so the inflated views are added directly as children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.common_layout_floating, this, true)
    }

    fun setText(text: String) {
    }

    fun setStatus(text: String, imageRes: Int) {
    }

    fun setStatus(text: String, path: String) {
    }
}
