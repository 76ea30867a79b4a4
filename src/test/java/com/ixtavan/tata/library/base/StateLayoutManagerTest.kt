/*
 * Builds a StateLayoutManager over real layouts in a Robolectric activity and walks it through the
 * loading, error, network-retry and content states, checking that each switch hides the view shown
 * before it. The builder takes one layout per state, the id of the error page's text view, a retry
 * listener and a show/hide listener. The root layout it builds becomes the activity's content, so
 * findViewById reaches the views the manager inflates.
 */
package com.ixtavan.tata.library.base

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ixtavan.tata.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateLayoutManagerTest {
    @Test
    fun showsOneStateAtATimeAndRetriesFromTheRetryPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Collects the id passed to onHideView, in call order, for the final assertion.
        val hidden = mutableListOf<Int>()
        var retries = 0
        val manager = StateLayoutManager.newBuilder(activity)
            .contentView(android.R.layout.simple_list_item_1)
            .loadingView(R.layout.library_layout_loading)
            .errorView(R.layout.library_layout_error)
            .errorTextTipId(R.id.errorTips)
            .netWorkErrorRetryView(R.layout.library_layout_network_error_retry)
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() { retries++ }
            })
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {}
                override fun onHideView(view: View, id: Int) { hidden += id }
            })
            .build()
        activity.setContentView(manager.getRootLayout())
        val content = activity.findViewById<View>(android.R.id.text1)!!

        manager.showLoading()
        assertTrue(manager.isShowLoading())
        manager.hideLoading()
        assertFalse(manager.isShowLoading())

        // The assertions below only check that content is hidden and that the message lands in the
        // errorTips view.
        manager.showError(0, "服务异常")
        val errorTips = activity.findViewById<TextView>(R.id.errorTips)!!
        assertEquals(View.GONE, content.visibility)
        assertEquals("服务异常", errorTips.text.toString())

        manager.showNetWorkErrorRetry()
        // errorTips sits inside the error page, so its parent going GONE shows the error page was
        // hidden when the retry page appeared.
        assertEquals(View.GONE, (errorTips.parent as View).visibility)
        // error_page_layout is looked up only after the retry page is shown, and clicking it must
        // reach onRetry exactly once.
        activity.findViewById<View>(R.id.error_page_layout)!!.performClick()
        assertEquals(1, retries)

        manager.showContent()
        assertEquals(View.VISIBLE, content.visibility)
        // The expected list gives one hide per switch: hideLoading hides loading, showError hides
        // content, showNetWorkErrorRetry hides the error page and showContent hides the retry
        // page.
        assertEquals(
            listOf(R.layout.library_layout_loading, android.R.layout.simple_list_item_1,
                R.layout.library_layout_error, R.layout.library_layout_network_error_retry),
            hidden
        )
    }
}
