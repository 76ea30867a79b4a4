/*
 * Base fragment that reports pause, resume, hidden changes and visibility hints to the applog
 * Tracker. It builds its view from TitleBarHelper and appends a StateLayoutManager root to it. The
 * manager is built on requireContext() from the fragment's layout id and shared status layouts,
 * and its listeners forward to overridable no-op methods.
 */
package com.ixtavan.ei.common.base

import com.ixtavan.tata.library.base.StateLayoutManager
import com.ixtavan.tata.library.base.OnShowHideViewListener
import com.ixtavan.tata.library.base.OnNetworkListener
import com.ixtavan.tata.library.base.OnRetryListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ixtavan.ei.library.R
import com.bytedance.applog.tracker.Tracker

abstract class BaseFragment : Fragment(), ITitleBar, IStatusLayout {
    protected var mStatusLayoutManager: StateLayoutManager? = null

    /**
     * Each lifecycle hook passes its arguments to Tracker before calling the superclass method.
     */
    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * initStatusLayout runs here, while a context is attached for requireContext(). The title-bar
     * view is cast to LinearLayout, so any other root type throws ClassCastException. An override
     * of initStatusLayout must assign mStatusLayoutManager, because its rootLayout is appended
     * after the existing children.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = TitleBarHelper.createView(inflater, this)
        initStatusLayout()
        val linearLayout: LinearLayout = view as LinearLayout
        linearLayout.addView(mStatusLayoutManager?.rootLayout)
        return view

    }




    abstract fun getLayout(): Int
    /**
     * Title-bar defaults return null; override the ITitleBar methods a screen needs.
     */
    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    //灰色阴影状态布局相关参数
    open fun initStatusLayout() {
        // Unlike in BaseActivity, only the layout id is passed as content. A network retry maps to
        // onNetworkRetry.
        mStatusLayoutManager = StateLayoutManager.newBuilder(requireContext())
                .contentView(getLayout())
                .loadingView(R.layout.library_layout_loading)
                .netWorkErrorView(R.layout.library_layout_network_error)
                .errorView(R.layout.library_layout_error)
                .errorIconImageId(R.id.errorImage)
                .errorTextTipId(R.id.errorTips)
                .emptyDataView(R.layout.library_layout_empty_data)
                .emptyDataIconImageId(R.id.emptyDataImage)
                .emptyDataTextTipId(R.id.emptyDataTips)
                .onShowHideViewListener(object : OnShowHideViewListener {
                    override fun onShowView(view: View, id: Int) {
                        this@BaseFragment.onShowView(view, id)
                    }

                    override fun onHideView(view: View, id: Int) {
                        this@BaseFragment.onHideView(view, id)
                    }
                })
                .onNetworkListener(object : OnNetworkListener {
                    override fun onNetwork() {
                        onNetworkRetry()
                    }
                })
                .onRetryListener(object : OnRetryListener {
                    override fun onRetry() {
                        this@BaseFragment.onRetry()
                    }
                })
                .build()

    }


    fun showLoading() {

    }

    fun hideLoading() {

    }

    /**
     * No-op defaults for subclasses to override.
     */
    override fun onShowView(view: View, id: Int) {}

    override fun onHideView(view: View, id: Int) {}

    override fun onNetworkRetry() {}

    override fun onRetry() {}

}
