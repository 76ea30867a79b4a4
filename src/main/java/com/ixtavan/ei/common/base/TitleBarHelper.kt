/*
 * Builds a screen's root view from the library base layout and fills its title bar frame with
 * left, middle and right views taken from an ITitleBar. A non-null string title wins over a custom
 * middle view and becomes a styled TextView. Each view is pinned to the start, end or center of
 * the frame at the title bar height, and only the side views get horizontal padding. When there is
 * nothing to show, the bar is hidden.
 */
package com.ixtavan.ei.common.base

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.library.R

object TitleBarHelper {

    fun createView(inflater: LayoutInflater, titleBar: ITitleBar): View {

        val context = inflater.context

        val title = titleBar.getTitle(context)
        val leftView = titleBar.getLeftView(context)
        // When getTitle returns non-null, getMiddleView is never called.
        val middleView = if (title != null) {
            createMiddleView(title, context)
        } else {
            titleBar.getMiddleView(context)
        }

        val rightView = titleBar.getRightView(context)

        // Inflated without a parent, so the root's layout params from the XML are not applied and
        // a detached view is returned.
        val root = inflater.inflate(R.layout.library_base_layout, null) as LinearLayout
        val titleBarLayout = root.findViewById<FrameLayout>(R.id.titleBarLayout)!!

        // Returning early skips all view configuration; the hidden bar takes no space because
        // GONE, unlike INVISIBLE, removes it from layout.
        if (leftView == null && middleView == null && rightView == null) {
            titleBarLayout.visibility = View.GONE
            return root
        } else {
            titleBarLayout.visibility = View.VISIBLE
        }

        // All three views share one FrameLayout; the middle view is added last, so it draws above
        // the side views where they overlap.
        leftView?.let { configLeftView(titleBarLayout, it, context) }
        rightView?.let { configRightView(titleBarLayout, it, context) }
        middleView?.let { configMiddleView(titleBarLayout, it, context) }

        return root
    }

    fun createBackView(context: Context): View {
        val ivBack = ImageView(context)
        ivBack.setImageResource(R.drawable.icon_back)
        // If the context is not an Activity, for example a ContextWrapper, the click does nothing.
        ivBack.setOnClickListenerWithoutEffect {
            (context as? Activity)?.onBackPressed()
        }
        return ivBack
    }

    private fun createMiddleView(title: String, context: Context): TextView {
        val tvTitle = TextView(context)
        tvTitle.text = title
        TextViewCompat.setTextAppearance(tvTitle, R.style.TitleText)
        return tvTitle
    }

    private fun configLeftView(titleBarLayout: FrameLayout, view: View, context: Context) {
        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getTitleBarHeight(context),
                Gravity.START
        )
        val padding = getPadding(context)
        view.setPadding(padding, 0, padding, 0)
        makeViewCenter(view)
        titleBarLayout.addView(view, lp)
    }

    private fun configRightView(titleBarLayout: FrameLayout, view: View, context: Context) {
        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getTitleBarHeight(context),
                Gravity.END
        )
        val padding = getPadding(context)
        view.setPadding(padding, 0, padding, 0)
        makeViewCenter(view)
        titleBarLayout.addView(view, lp)
    }

    /**
     * The middle view gets no padding and is centered across the full frame width, whatever the
     * widths of the side views.
     */
    private fun configMiddleView(titleBarLayout: FrameLayout, view: View, context: Context) {
        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getTitleBarHeight(context),
                Gravity.CENTER
        )
        makeViewCenter(view)
        titleBarLayout.addView(view, lp)
    }

    /**
     * Other view types keep their own gravity; TextView text is centered in the bar height, and an
     * ImageView's drawable is centered without scaling.
     */
    private fun makeViewCenter(view: View) {
        when (view) {
            is TextView -> {
                view.gravity = Gravity.CENTER
            }
            is ImageView -> {
                view.scaleType = ImageView.ScaleType.CENTER
            }
        }
    }

    private fun getTitleBarHeight(context: Context): Int {
        // getDimension returns pixels as a float, and toInt truncates, so 48.75 px becomes 48.
        return context.resources.getDimension(R.dimen.titleBar_height).toInt()
    }

    private fun getPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.titleBar_padding).toInt()
    }
}
