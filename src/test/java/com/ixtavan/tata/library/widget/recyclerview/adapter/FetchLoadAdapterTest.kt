/*
 * Exercises the two paging ends of BaseQuickAdapter: a fetch-more row above the data asks for
 * older items and a load-more row below asks for newer ones. The first test binds rows directly
 * and idles the main looper before counting requests. It then feeds pages back with
 * fetchMoreComplete, fetchMoreEnd, loadMoreFail and loadMoreEnd, and checks the data order and
 * item counts. The second test attaches and lays out the list, then hands touch events to an
 * OnItemClickListener.
 */
package com.ixtavan.tata.library.widget.recyclerview.adapter

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.tata.library.widget.recyclerview.listener.OnItemClickListener
import com.ixtavan.tata.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FetchLoadAdapterTest {

    private class NamesAdapter(rv: RecyclerView, data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(rv, android.R.layout.simple_list_item_1, data) {
        override fun convert(helper: BaseViewHolder, item: String, position: Int, isScrolling: Boolean) {
            helper.setText(android.R.id.text1, item)
        }
    }

    /** "c" and "d" in a list shown on a screen, with a load-more row below them. */
    private fun namesOnScreen(): Pair<RecyclerView, NamesAdapter> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(rv)
        // The adapter gets the RecyclerView in its constructor but is not set as rv.adapter here;
        // the second test sets it itself before layout.
        val adapter = NamesAdapter(rv, mutableListOf("c", "d"))
        adapter.setLoadMoreView(MsgListFetchLoadMoreView())
        return rv to adapter
    }

    @Test
    fun pagesOlderDataInAtTheTopAndNewerAtTheBottom() {
        val (rv, adapter) = namesOnScreen()
        var fetches = 0
        var loads = 0
        adapter.setFetchMoreView(MsgListFetchLoadMoreView())
        adapter.setOnFetchMoreListener { fetches++ }
        adapter.setOnLoadMoreListener { loads++ }
        // Creates and binds a holder outside any layout pass, so the test decides exactly which
        // rows are bound and how often.
        fun bind(position: Int) = adapter.createViewHolder(rv, adapter.getItemViewType(position))
            .also { adapter.bindViewHolder(it, position) }

        // [fetch row] c d [load row]
        assertEquals(4, adapter.itemCount)
        // bottomDataPosition is the adapter position of the last data row: the fetch row is at 0,
        // "c" at 1 and "d" at 2.
        assertEquals(2, adapter.bottomDataPosition)
        assertEquals("c", (bind(1).itemView as TextView).text.toString())

        // Showing an end row asks once for its page, however often it is bound meanwhile.
        bind(0); bind(3); bind(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fetches)
        assertEquals(1, loads)

        // Older items are put ahead of "c" and "d". The fetch row stays, so binding position 0
        // again asks for the next older page.
        adapter.fetchMoreComplete(listOf("a", "b"))
        assertEquals(listOf("a", "b", "c", "d"), adapter.data)
        bind(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, fetches)

        // The last older page removes the fetch row: data starts at row 0.
        adapter.fetchMoreEnd(listOf("z"), true)
        assertEquals(0, adapter.headerLayoutCount)
        assertEquals("z", adapter.getItem(0))

        // A failed load waits (no new request) until tapped; the last newer page removes the row.
        adapter.loadMoreFail()
        // The last position is the load row, now in its failed state, and binding it again leaves
        // loads at 1.
        bind(adapter.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loads)
        adapter.loadMoreEnd(listOf("e"), true)
        assertEquals(listOf("z", "a", "b", "c", "d", "e"), adapter.data)
        // Six data items and no end rows remain: the fetch row went with fetchMoreEnd and the load
        // row with loadMoreEnd.
        assertEquals(6, adapter.itemCount)
    }

    @Test
    fun aTapOnTheLoadMoreRowIsNoDataRowClick() {
        val (rv, adapter) = namesOnScreen()
        adapter.setOnLoadMoreListener { }
        rv.adapter = adapter
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        val clicks = mutableListOf<Int>()
        val listener = object : OnItemClickListener() {
            override fun onItemClick(adapter: IRecyclerView?, view: View, position: Int) { clicks.add(position) }
            override fun onItemChildClick(adapter: IRecyclerView?, view: View, position: Int) { clicks.add(position) }
            override fun onItemLongClick(adapter: IRecyclerView?, view: View, position: Int) {}
        }
        // Sends a down and then an up event at x 10 and the row's vertical centre straight to the
        // listener's onInterceptTouchEvent, without dispatching them through the RecyclerView.
        fun tap(row: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            listener.onInterceptTouchEvent(rv, MotionEvent.obtain(0, 0, it, 10f, row.top + row.height / 2f, 0))
        }

        // [c][d][load row]: a tap on "d" is data row 1; a tap on the load row is no data row.
        assertEquals(3, rv.childCount)
        tap(rv.getChildAt(1))
        tap(rv.getChildAt(2))
        // Only the tap on "d" produced a callback, with position 1; the tap on the load row added
        // nothing.
        assertEquals(listOf(1), clicks)
    }
}
