/*
 * Builds a page frame by inflating library_base_layout and filling its RelativeLayout title bar
 * with left, middle and right views from an ITitleBar. If all three are null, the bar is hidden. A
 * non-null string from getTitle takes precedence over getMiddleView and becomes a TextView styled
 * with TitleText. The private config helpers give each slot the dp_44 height and anchor it left,
 * right or centre. The public create* factories supply back, cancel and more views; the back and
 * cancel ones log the click with Tracker and call onBackPressed when their context is an Activity.
 */
package com.ixtavan.tata.library.base

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.ixtavan.tata.library.R
import com.bytedance.applog.tracker.Tracker

object TitleBarHelper {

    fun createView(inflater: LayoutInflater, titleBar: ITitleBar): View {
        // The !! throws NullPointerException if the inflater has no context.
        val context = inflater.context!!
        val title = titleBar.getTitle(context)
        val leftView = titleBar.getLeftView(context)
        // getMiddleView is consulted only when getTitle returns null.
        val middleView = if (title != null) createMiddleView(title, context) else titleBar.getMiddleView(context)
        val rightView = titleBar.getRightView(context)

        // The layout is inflated with a null parent, so the caller is responsible for attaching
        // the returned view.
        val contentView = inflater.inflate(R.layout.library_base_layout, null) as ViewGroup

        val titleBarLayout = contentView.findViewById<View>(R.id.titleBarLayout) as RelativeLayout

        // This early return skips the background colour and all slot setup; the rest of
        // contentView is still returned.
        if (leftView == null && middleView == null && rightView == null) {
            titleBarLayout.visibility = View.GONE
            return contentView
        }
        titleBarLayout.visibility = View.VISIBLE

        // A null colour keeps the background defined in the XML.
        titleBar.getTitleBarBackgroundColor(context)?.let {
            titleBarLayout.setBackgroundColor(it)
        }

        // The middle view is added before the side views. RelativeLayout resolves RIGHT_OF and
        // LEFT_OF when it measures, so the ids that makeViewAlign sets on the side views still
        // take effect.
        middleView?.run {
            configMiddleView(titleBarLayout,this,
                leftView,rightView,titleBar.getMiddleViewAligned(context),context)
        }

        leftView?.run {
            configLeftView(titleBarLayout,this, context)
        }

        rightView?.run {
            configRightView(titleBarLayout,this, context)
        }

        return contentView
    }

    fun createBackView(context: Context): View {
        return ImageView(context).apply {
            setImageResource(R.drawable.black_icon_back)

            // The captured context is the factory argument. If it is not an Activity, the click is
            // logged but nothing navigates.
            setOnClickListener {
                Tracker.onClick(it)
                val activity = context as? Activity
                activity?.onBackPressed()
            }
        }
    }

    fun createCancelBackView(context: Context): View {
        return TextView(context).apply {
            text = context.getString(R.string.library_cancel)
            // TextView.setTextSize(float) is in sp units.
            textSize = 17F
            alpha = 0.8F
            setTextColor(resources.getColor(R.color.color_6D6E7B))
            setOnClickListener {
                Tracker.onClick(it)
                val activity = context as? Activity
                activity?.onBackPressed()
            }
        }
    }

    fun createBackViewBlackBG(context: Context): View {
        return ImageView(context).apply {
            setImageResource(R.drawable.white_icon_back)

            setOnClickListener {
                Tracker.onClick(it)
                val activity = context as? Activity
                activity?.onBackPressed()
            }
        }
    }

    fun createBackView(context: Context, resId: Int): View {
        return ImageView(context).apply {
            setImageResource(resId)

            setOnClickListener {
                Tracker.onClick(it)
                val activity = context as? Activity
                activity?.onBackPressed()
            }
        }
    }

    /**
     * This view has no click listener, so the caller must attach one.
     */
    fun createMoreView(context: Context): View {
        return ImageView(context).apply {
            setImageResource(R.drawable.black_icon_more)
        }
    }

    fun createMoreViewBlackBG(context: Context): View {
        return ImageView(context).apply {
            setImageResource(R.drawable.white_icon_more)
        }
    }

    fun createMiddleView(title: String, context: Context): TextView {
        return TextView(context).apply {
            text = title
            TextViewCompat.setTextAppearance(this, R.style.TitleText)
        }
    }

    private fun configLeftView(titleBarLayout: RelativeLayout, view: View, context: Context) {
        // -2 is WRAP_CONTENT. The height is fixed to the title-bar height, so the touch area spans
        // the full bar height.
        val params = RelativeLayout.LayoutParams(-2, getTitleBarHeight(context))
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        val padding = getPadding(context)
        view.setPadding(padding, 0, padding, 0)
        makeViewCenter(view)
        titleBarLayout.addView(view, params)
    }

    private fun configRightView(titleBarLayout: RelativeLayout, view: View, context: Context) {
        val params = RelativeLayout.LayoutParams(-2, getTitleBarHeight(context))
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val padding = getPadding(context)
        view.setPadding(padding, 0, padding, 0)
        makeViewCenter(view)
        titleBarLayout.addView(view, params)
    }

    private fun configMiddleView(titleBarLayout: RelativeLayout, view: View, leftView: View?, rightView: View?, middleViewAligned: Boolean?, context: Context) {
        // -1 is MATCH_PARENT. Without alignment, the middle view spans the whole bar, and the side
        // views, added later, draw over it.
        val params = RelativeLayout.LayoutParams(-1, getTitleBarHeight(context))
        makeViewCenter(view)
        // The !! throws if getMiddleViewAligned returns null. When it is true and both side views
        // exist, the middle view's width is only the gap between them, so a title is centred in
        // that gap rather than in the bar.
        if (middleViewAligned!!) {
            makeViewAlign(leftView, params, rightView)
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleBarLayout.addView(view, params)
    }

    /**
     * The side views' ids are overwritten with the fixed ids toolbar_left and toolbar_right, and
     * any id the caller set is lost.
     */
    private fun makeViewAlign(leftView: View?, params: RelativeLayout.LayoutParams, rightView: View?) {
        if (leftView != null) {
            leftView.id = R.id.toolbar_left
            params.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_left)
        }
        if (rightView != null) {
            rightView.id = R.id.toolbar_right
            params.addRule(RelativeLayout.LEFT_OF, R.id.toolbar_right)
        }
    }

    /**
     * TextView subclasses such as Button also match the first branch; any other view type keeps
     * its own gravity.
     */
    private fun makeViewCenter(view: View) {
        if (view is TextView) {
            view.gravity = Gravity.CENTER
        } else if (view is ImageView) {
            view.scaleType = ImageView.ScaleType.CENTER
        }
    }

    /**
     * getDimension returns pixels as a float, and toInt() truncates the fraction.
     */
    private fun getTitleBarHeight(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_44).toInt()
    }

    private fun getPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_16).toInt()
    }
}
