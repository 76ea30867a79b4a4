/*
 * Wraps a screen in a StateFrameLayout that switches between loading, content, error,
 * network-error, retry and empty-data views. A Builder collects layout resource ids, ViewStubs and
 * listeners. build() hands the Builder to the private constructor, which copies every value,
 * creates the root layout and registers itself with it so the layout can read this configuration.
 * Every show/hide method delegates straight to that layout, so callers first add rootLayout to
 * their own hierarchy and then switch states.
 */
package com.ixtavan.tata.library.base

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.ixtavan.tata.library.R

class StateLayoutManager {

    internal val loadingLayoutResId: Int // 加载视图
    internal val contentLayoutResId: Int // 内容视图

    internal val context: Context

    private val rootFrameLayout: StateFrameLayout
    val rootLayout: View
        @JvmName("rootLayout") get() = rootFrameLayout

    /**
     * Returns the same frame layout as rootLayout, typed as View, for callers that use the method
     * form.
     */
    fun getRootLayout(): View = rootFrameLayout

    // 网络错误视图
    internal val netWorkErrorVs: ViewStub?
    // 网络错误重试视图
    internal val netWorkErrorRetryVs: ViewStub?
    // 空数据错误视图
    internal val emptyDataVs: ViewStub?
    // 错误视图
    internal val errorVs: ViewStub?
    // 空数据图片控件
    internal val emptyDataIconImageId: Int
    // 空数据提示控件
    internal val emptyDataTextTipId: Int
    // 错误图片控件
    internal val errorIconImageId: Int
    // 错误提示控件
    internal val errorTextTipId: Int

    /**
     * The listener fields stay null unless the matching Builder method was called.
     */
    internal val onShowHideViewListener: OnShowHideViewListener?

    internal val onRetryListener: OnRetryListener?

    internal val onNetworkListener: OnNetworkListener?

    companion object {
        // @JvmStatic lets Java call StateLayoutManager.newBuilder(context) directly instead of
        // going through Companion.
        @JvmStatic
        fun newBuilder(context: Context): Builder {
            return Builder(context)
        }
    }

    /**
     * Private, so instances come only from Builder.build(). Values are copied once here, so
     * reassigning Builder properties after build() does not change this manager.
     */
    private constructor(builder: Builder) {
        loadingLayoutResId = builder.loadingLayoutResId
        contentLayoutResId = builder.contentLayoutResId
        context = builder.context
        netWorkErrorVs = builder.netWorkErrorVs
        netWorkErrorRetryVs = builder.netWorkErrorRetryVs
        emptyDataVs = builder.emptyDataVs
        errorVs = builder.errorVs
        emptyDataIconImageId = builder.emptyDataIconImageId
        emptyDataTextTipId = builder.emptyDataTextTipId
        errorIconImageId = builder.errorIconImageId
        errorTextTipId = builder.errorTextTipId
        onShowHideViewListener = builder.onShowHideViewListener
        onRetryListener = builder.onRetryListener
        onNetworkListener = builder.onNetworkListener

        // The root is created only after every field is set, and setStatusLayoutManager(this) runs
        // last, so the layout receives a fully populated manager.
        rootFrameLayout = StateFrameLayout(context)
        // MATCH_PARENT in both directions makes the state views fill whatever container the root
        // is added to.
        rootFrameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootFrameLayout.setBackgroundColor(Color.WHITE)
        rootFrameLayout.id = R.id.state_layout
        rootFrameLayout.setStatusLayoutManager(this)
    }

    fun isShowLoading(): Boolean {
        return rootFrameLayout.isLoading()
    }

    /**
     * The guard skips the call when the layout already reports loading, so repeated calls do not
     * trigger it again; hideLoading has no such guard.
     */
    fun showLoading() {
        if (!isShowLoading()) {
            rootFrameLayout.showLoading()
        }
    }

    fun hideLoading() {
        rootFrameLayout.hideLoading()
    }

    fun showContent() {
        rootFrameLayout.showContent()
    }

    @JvmOverloads
    fun showError(iconImage: Int = 0, textTip: String = "") {
        rootFrameLayout.showError(iconImage, textTip)
    }

    fun showNetWorkError() {
        rootFrameLayout.showNetWorkError()
    }

    /**
     * This generates the same overloads as showError; the icon and tip go to the empty-data view
     * instead.
     */
    @JvmOverloads
    fun showEmptyData(iconImage: Int = 0, textTip: String = "") {
        rootFrameLayout.showEmptyData(iconImage, textTip)
    }

    fun showNetWorkErrorRetry() {
        rootFrameLayout.showNetWorkErrorRetry()
    }

    /**
     * Every setting is both a public var and a fluent setter that returns this. Ids default to 0,
     * and stubs and listeners default to null.
     */
    class Builder (val context: Context) {

        var loadingLayoutResId = 0 // 加载视图
        var contentLayoutResId = 0 // 内容视图

        // 网络错误视图
        var netWorkErrorVs: ViewStub? = null
        // 网络错误重试视图
        var netWorkErrorRetryVs: ViewStub? = null
        // 空数据错误视图
        var emptyDataVs: ViewStub? = null
        // 错误视图
        var errorVs: ViewStub? = null
        // 空数据图片控件
        var emptyDataIconImageId = 0
        // 空数据提示控件
        var emptyDataTextTipId = 0
        // 错误图片控件
        var errorIconImageId = 0
        // 错误提示控件
        var errorTextTipId = 0

        var onShowHideViewListener: OnShowHideViewListener? = null

        var onRetryListener: OnRetryListener? = null

        var onNetworkListener: OnNetworkListener? = null

        fun contentView(contentLayoutResId: Int): Builder {
            this.contentLayoutResId = contentLayoutResId
            return this
        }

        fun loadingView(loadingLayoutResId: Int): Builder {
            this.loadingLayoutResId = loadingLayoutResId

            return this
        }

        /**
         * Each call creates a new, uninflated ViewStub from the builder's context, with the given
         * layout as its layoutResource. Calling it again replaces the earlier stub.
         */
        fun netWorkErrorView(newWorkErrorId: Int): Builder {
            this.netWorkErrorVs = ViewStub(context)
            this.netWorkErrorVs?.layoutResource = newWorkErrorId
            return this
        }

        fun netWorkErrorRetryView(newWorkErrorRetryId: Int): Builder {
            this.netWorkErrorRetryVs = ViewStub(context)
            this.netWorkErrorRetryVs?.layoutResource = newWorkErrorRetryId
            return this
        }

        fun emptyDataView(noDataViewId: Int): Builder {
            this.emptyDataVs = ViewStub(context)
            this.emptyDataVs?.layoutResource = noDataViewId
            return this
        }

        fun errorView(errorViewId: Int): Builder {
            this.errorVs = ViewStub(context)
            this.errorVs?.layoutResource = errorViewId
            return this
        }

        fun emptyDataIconImageId(emptyDataIconImageId: Int): Builder {
            this.emptyDataIconImageId = emptyDataIconImageId
            return this
        }

        fun emptyDataTextTipId(emptyDataTextTipId: Int): Builder {
            this.emptyDataTextTipId = emptyDataTextTipId
            return this
        }

        fun errorIconImageId(errorIconImageId: Int): Builder {
            this.errorIconImageId = errorIconImageId
            return this
        }

        fun errorTextTipId(errorTextTipId: Int): Builder {
            this.errorTextTipId = errorTextTipId
            return this
        }

        fun onShowHideViewListener(listener: OnShowHideViewListener): Builder {
            this.onShowHideViewListener = listener
            return this
        }

        fun onRetryListener(onRetryListener: OnRetryListener): Builder {
            this.onRetryListener = onRetryListener
            return this
        }

        fun onNetworkListener(onNetworkListener: OnNetworkListener): Builder {
            this.onNetworkListener = onNetworkListener
            return this
        }

        /**
         * Calling build() twice gives two managers with separate root layouts, but both hold the
         * same ViewStub instances from this builder.
         */
        fun build(): StateLayoutManager {
            return StateLayoutManager(this)
        }

    }

}
