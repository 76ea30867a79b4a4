/*
 * Acts as a SmartRefreshLayout header that only shows a static inflated layout. Every
 * RefreshHeader callback is a no-op, so dragging, releasing and state changes never alter what it
 * shows. The layout gets no colours, animation or horizontal drag from it.
 */
package com.ixtavan.tata.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ixtavan.tata.message.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class PullRefreshHeader @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null
) : LinearLayout(
    mContext, attrs
), RefreshHeader {
    /**
     * The inflated view fills the header's width and takes only the height its content needs.
     */
    private val params =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    init {
        initView()
    }

    private fun initView() {
        // The view is inflated without a parent, so its root layout attributes are not applied.
        // That is why params is assigned explicitly before addView.
        val view = LayoutInflater.from(mContext).inflate(R.layout.message_session_load_more, null)
        view.layoutParams = params
        addView(view)

    }

    override fun getView() = this

    /**
     * With Translate, the header moves together with the content as it is pulled, rather than
     * being stretched.
     */
    override fun getSpinnerStyle() = SpinnerStyle.Translate

    override fun setPrimaryColors(vararg colors: Int) = Unit

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) = Unit

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) = Unit

    override fun isSupportHorizontalDrag() = false

    /**
     * Returning false tells the layout that this header does not start an automatic open.
     */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean) = false

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) =
        Unit

    /**
     * Returning 0 means the layout waits no extra time after a refresh finishes before closing the
     * header.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) = Unit

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) = Unit

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) = Unit
}
