/*
 * Builds a dialog fragment whose view is a title bar plus a switchable status area that holds
 * either the content layout or a loading, network error, error or empty-data page, all managed by
 * StateLayoutManager. In onCreateView the root comes from TitleBarHelper, initStatusLayout then
 * builds the manager, and only after that is the manager's root layout appended, so the manager
 * must exist before the append. Subclasses supply getLayout and may override the title bar
 * providers. They can also override the show, hide and retry hooks that the manager's listeners
 * forward to.
 */
package com.ixtavan.ei.common.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.ixtavan.ei.common.base.IStatusLayout
import com.ixtavan.ei.common.base.ITitleBar
import com.ixtavan.tata.library.base.OnNetworkListener
import com.ixtavan.tata.library.base.OnRetryListener
import com.ixtavan.tata.library.base.OnShowHideViewListener
import com.ixtavan.tata.library.base.StateLayoutManager
import com.ixtavan.ei.common.base.TitleBarHelper
import com.ixtavan.ei.library.R

abstract class BaseNetworkDialogFragment<VM : BaseViewModel> : BaseDialogFragment<BaseViewModel>(),
    ITitleBar, IStatusLayout {
    /**
     * Null until onCreateView calls initStatusLayout; an override of initStatusLayout must assign
     * it.
     */
    protected var mStatusLayoutManager: StateLayoutManager? = null

    @LayoutRes
    abstract fun getLayout(): Int

    /**
     * The title and the three side views default to null; a subclass overrides the ones it wants
     * to hand to TitleBarHelper.
     */
    override fun getTitle(context: Context): String? = null

    override fun getLeftView(context: Context): View? = null

    override fun getMiddleView(context: Context): View? = null

    override fun getRightView(context: Context): View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // TitleBarHelper receives this fragment as the ITitleBar. The root it returns is cast to
        // LinearLayout below, so any other type throws ClassCastException, and the status area is
        // added as its last child.
        val root = TitleBarHelper.createView(inflater, this)
        initStatusLayout()
        (root as LinearLayout).addView(mStatusLayoutManager?.rootLayout)
        return root
    }

    /**
     * Runs from onCreateView while the fragment is attached, so requireContext does not throw
     * there; calling this earlier would.
     */
    open fun initStatusLayout() {
        mStatusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            // Content 所需布局
            .contentView(getLayout())
            // 加载中布局
            .loadingView(R.layout.library_layout_loading)
            // 网络错误布局
            .netWorkErrorView(R.layout.library_layout_network_error)
            // 错误布局
            .errorView(R.layout.library_layout_error)
            // 错误 Icon
            .errorIconImageId(R.id.errorImage)
            // 错误文本
            .errorTextTipId(R.id.errorTips)
            // 空数据布局
            .emptyDataView(R.layout.library_layout_empty_data)
            // 空数据 Icon
            .emptyDataIconImageId(R.id.emptyDataImage)
            // 空数据文本
            .emptyDataTextTipId(R.id.emptyDataTips)
            // 显示隐藏布局监听
            .onShowHideViewListener(object : OnShowHideViewListener {
                // The anonymous listeners forward to the fragment's own overridable hooks, so
                // subclasses override those hooks instead of replacing listeners.
                override fun onShowView(view: View, id: Int) {
                    this@BaseNetworkDialogFragment.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseNetworkDialogFragment.onHideView(view, id)
                }
            })
            // 网络错误布局按钮点击监听
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    this@BaseNetworkDialogFragment.onNetworkRetry()
                }
            })
            // 页面错误布局按钮点击监听
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseNetworkDialogFragment.onRetry()
                }
            })
            .build()
    }

    override fun onShowView(view: View, id: Int) {}

    override fun onHideView(view: View, id: Int) {}

    fun showLoading() {}

    fun hideLoading() {}

    override fun onNetworkRetry() {}

    override fun onRetry() {}
}
