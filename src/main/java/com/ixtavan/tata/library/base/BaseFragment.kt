/*
 * Base fragment that builds the same title bar and state layout structure as the activity base,
 * but inside onCreateView. It forwards the state layout's show/hide, retry and network events to
 * empty overridable methods. It reports visibility, pause and resume changes to Tracker before
 * calling the framework. It does not register with EventBus, and its showLoading and hideLoading
 * bodies are empty.
 */
package com.ixtavan.tata.library.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ixtavan.tata.library.R
import com.bytedance.applog.tracker.Tracker
import io.reactivex.disposables.CompositeDisposable

/**
 * description : Fragment基类
 */
abstract class BaseFragment : Fragment(), ITitleBar, IStatusLayout {
    //它用来管理Disposable的容器
    protected var mDisposable: CompositeDisposable = CompositeDisposable()

    // handler for runnable
    protected val mHandler: Handler = Handler(Looper.getMainLooper())

    //假如不想用内置的标题，可以重写onCreateView，并不调用super方法即可改写
    protected lateinit var mStatusLayoutManager: StateLayoutManager

    abstract fun getLayout(): Int

    /**
     * mDisposable is created once per fragment and cleared with each view. A cleared
     * CompositeDisposable stays usable, so subscriptions made after the view is
     * recreated still run.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mDisposable.clear()
    }

    /**
     * The title bar view is cast to LinearLayout, so a different root type throws
     * ClassCastException here. The state layout's root is appended as its last child. Because
     * initStatusLayout runs on every view creation, mStatusLayoutManager is rebuilt each time the
     * view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val createView = TitleBarHelper.createView(inflater, this)
        //使用基类初始化状态布局
        initStatusLayout()
        (createView as LinearLayout).addView(mStatusLayoutManager.getRootLayout())
        return createView
    }

    open fun initStatusLayout() {
        // requireContext throws IllegalStateException when the fragment is not attached; this
        // holds when called from onCreateView. This builder sets no network-error retry view,
        // unlike the activity's.
        val context = requireContext()
        mStatusLayoutManager = StateLayoutManager.newBuilder(context)
            .contentView(
                getLayout()
            )
            .loadingView(R.layout.library_layout_loading) //加载中的布局
            .netWorkErrorView(R.layout.library_layout_network_error) //网络错误布局
            .errorView(R.layout.library_layout_error) //错误布局
            .errorIconImageId(R.id.errorImage) //set error's icon
            .errorTextTipId(R.id.errorTips) //set error's tip
            .emptyDataView(R.layout.library_layout_empty_data) //空数据布局
            .emptyDataIconImageId(R.id.emptyDataImage) //empty's icon
            .emptyDataTextTipId(R.id.emptyDataTips) //empty's tip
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
                    this@BaseFragment.onNetworkRetry()
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseFragment.onRetry()
                }
            })
            .build()
    }

    /**
     * Empty in this class and not open, so subclasses cannot override it, unlike the activity
     * version.
     */
    fun showLoading() {
    }

    fun hideLoading() {
    }

    override fun onShowView(view: View, id: Int) {

    }

    override fun onHideView(view: View, id: Int) {

    }

    override fun onRetry() {

    }

    override fun onNetworkRetry() {

    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getMiddleViewAligned(context: Context): Boolean? {
        return false
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getTitleBarBackgroundColor(context: Context): Int? {
        return Color.WHITE
    }

    /**
     * In each of these four overrides, Tracker is notified before the framework method runs.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }


}
