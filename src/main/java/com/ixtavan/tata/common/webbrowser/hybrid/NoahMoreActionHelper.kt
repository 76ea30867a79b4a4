/*
 * Builds and shows a bottom popup for the hybrid page with three actions: open the current URL in
 * an outside browser, copy it, or reload it through the NoahManager. initPopWindow inflates the
 * shared browser popup layout, hides its top list and divider, and fills the bottom row. It then
 * dims the activity window and shows the popup. Dismissing the popup restores full opacity. The
 * URL is read from the activity when an item is tapped, not when the popup is built.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callaria.noah.NoahManager
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.webbrowser.WebBrowserBottomAdapter
import com.ixtavan.tata.common.webbrowser.WebBrowserBottomItem

/**
 * The "more" popup of a hybrid (Noah) page: open in a browser, copy the link, refresh.
 * Each action works on the page's current URL.
 */
class NoahMoreActionHelper(
    private val activity: NoahWebViewActivity,
    private val noahManager: NoahManager
) {

    fun initPopWindow() {
        val view = LayoutInflater.from(activity).inflate(R.layout.common_web_browser_more_popup, null)
        val popupWindow = PopupWindow().apply {
            contentView = view
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            setOnDismissListener { setBackgroundAlpha(1f) }
            animationStyle = R.style.PopWindowAnimation
        }
        // Only the bottom action row is used here, so the top list and its divider line are
        // hidden.
        view.findViewById<View>(R.id.browserTopRecyclerView)?.visibility = View.GONE
        view.findViewById<View>(R.id.browserLine)?.visibility = View.GONE
        view.findViewById<View>(R.id.browserCancel)?.setOnClickListener { popupWindow.dismiss() }

        val items = arrayListOf(
            WebBrowserBottomItem(R.drawable.common_icon_browser_open_by_browser, getString(R.string.common_web_browser_bottom_item_browser_open)),
            WebBrowserBottomItem(R.drawable.common_icon_browser_copy_link, getString(R.string.common_web_browser_bottom_item_copy_link)),
            WebBrowserBottomItem(R.drawable.common_icon_browser_refresh, getString(R.string.common_web_browser_bottom_item_refresh))
        )
        val adapter = WebBrowserBottomAdapter()
        val bottomRecyclerView: RecyclerView = view.findViewById(R.id.browserBottomRecyclerView)
        bottomRecyclerView.adapter = adapter
        bottomRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        adapter.setOnItemClickListener { _, position ->
            val url = activity.getUrl()
            when (position) {
                0 -> WebBrowserHelper.openByBrowser(activity, url)
                1 -> WebBrowserHelper.ClipLink(activity, url)
                2 -> noahManager.loadUrl(url)
            }
            popupWindow.dismiss()
        }
        adapter.addData(items)

        setBackgroundAlpha(0.3f)
        popupWindow.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The attributes object must be assigned back to the window for the new alpha to take effect.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    private fun getString(res: Int): String = activity.resources.getString(res)
}
