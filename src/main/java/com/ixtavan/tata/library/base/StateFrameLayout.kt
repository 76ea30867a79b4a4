/*
 * Switches which child view shows for each state. setStatusLayoutManager must run first, since
 * every show method reads manager; it adds the content view, then the manager's stubs, and the
 * loading view last, so loading draws above the rest. The error, empty and network methods inflate
 * their stub through stateView and then call showOnly, which hides whichever other state is
 * visible. Loading is shown and hidden apart from them, over whatever state is up.
 */
package com.ixtavan.tata.library.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The root of a StateLayoutManager: holds the content view, the loading view over it, and the
 * error, network-error, retry and empty views (inflated from their stubs when first shown). One
 * of content/error/network/retry/empty shows at a time; the listener hears each show and hide.
 */
class StateFrameLayout(context: Context) : FrameLayout(context) {

    private lateinit var manager: StateLayoutManager
    private var loadingView: View? = null
    private var contentView: View? = null
    /**
     * Holds only the stubs inflated so far, so showOnly never touches a state that was never
     * shown.
     */
    private val stateViews = HashMap<ViewStub, View>()

    fun setStatusLayoutManager(manager: StateLayoutManager) {
        this.manager = manager
        val inflater = LayoutInflater.from(context)
        if (manager.contentLayoutResId != 0) {
            contentView = inflater.inflate(manager.contentLayoutResId, this, false).also { addView(it) }
        }
        // The stubs must be children before they are inflated, because ViewStub.inflate puts its
        // layout into the stub's parent in the stub's place.
        listOfNotNull(manager.netWorkErrorVs, manager.netWorkErrorRetryVs, manager.emptyDataVs, manager.errorVs)
            .forEach { addView(it) }
        if (manager.loadingLayoutResId != 0) {
            loadingView = inflater.inflate(manager.loadingLayoutResId, this, false).also {
                it.visibility = View.GONE
                addView(it)
            }
        }
    }

    fun isLoading(): Boolean = loadingView?.visibility == View.VISIBLE

    fun showLoading() {
        loadingView?.let { it.visibility = View.VISIBLE; it.bringToFront(); notifyShow(it, manager.loadingLayoutResId) }
    }

    fun hideLoading() {
        loadingView?.let { it.visibility = View.GONE; notifyHide(it, manager.loadingLayoutResId) }
    }

    fun showContent() {
        showOnly(contentView, manager.contentLayoutResId)
    }

    fun showError(iconImage: Int, textTip: String) {
        // With no stub in the manager the call does nothing; the !! below holds because stateView
        // returns a view only for a stub.
        val view = stateView(manager.errorVs) ?: return
        setIconAndTip(view, manager.errorIconImageId, iconImage, manager.errorTextTipId, textTip)
        showOnly(view, manager.errorVs!!.layoutResource)
    }

    fun showEmptyData(iconImage: Int, textTip: String) {
        val view = stateView(manager.emptyDataVs) ?: return
        setIconAndTip(view, manager.emptyDataIconImageId, iconImage, manager.emptyDataTextTipId, textTip)
        showOnly(view, manager.emptyDataVs!!.layoutResource)
    }

    fun showNetWorkError() {
        val view = stateView(manager.netWorkErrorVs) ?: return
        // Set on each show, replacing the previous listener; a null listener in the manager makes
        // the click do nothing.
        view.setOnClickListener { manager.onNetworkListener?.onNetwork() }
        showOnly(view, manager.netWorkErrorVs!!.layoutResource)
    }

    fun showNetWorkErrorRetry() {
        val view = stateView(manager.netWorkErrorRetryVs) ?: return
        view.setOnClickListener { manager.onRetryListener?.onRetry() }
        showOnly(view, manager.netWorkErrorRetryVs!!.layoutResource)
    }

    private fun stateView(stub: ViewStub?): View? {
        stub ?: return null
        // A ViewStub can be inflated only once, so the view is kept and reused on later shows.
        return stateViews.getOrPut(stub) { stub.inflate() }
    }

    private fun setIconAndTip(view: View, iconId: Int, icon: Int, tipId: Int, tip: String) {
        // A 0 id or icon, or an empty tip, keeps what the layout already has.
        if (iconId != 0 && icon != 0) view.findViewById<ImageView>(iconId)?.setImageResource(icon)
        if (tipId != 0 && tip.isNotEmpty()) view.findViewById<TextView>(tipId)?.text = tip
    }

    /**
     * Example: with the error view up, showContent hides it, calls onHideView with the error view
     * and its layout id, then shows the content and calls onShowView; a null shown view only hides
     * the others.
     */
    private fun showOnly(shown: View?, id: Int) {
        val states = listOfNotNull(contentView to manager.contentLayoutResId) +
            stateViews.map { (stub, v) -> v to stub.layoutResource }
        for ((view, viewId) in states) {
            if (view == null || view === shown) continue
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                notifyHide(view, viewId)
            }
        }
        if (shown != null) {
            shown.visibility = View.VISIBLE
            notifyShow(shown, id)
        }
    }

    private fun notifyShow(view: View, id: Int) = manager.onShowHideViewListener?.onShowView(view, id)

    private fun notifyHide(view: View, id: Int) = manager.onShowHideViewListener?.onHideView(view, id)
}
