/*
 * Lays out a SwipeRecyclerView with a plain two-row adapter. It checks that the swipe-menu creator
 * is applied by row position, and that the list keeps the caller's adapter as originAdapter while
 * wrapping each row in a SwipeMenuLayout. It also checks that clicking a menu item reports its
 * side and row to the item-menu listener. The explicit measure and layout at 480x800 create the
 * view holders that findViewHolderForAdapterPosition later returns.
 */
package com.ixtavan.tata.library.widget.recyclerview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwipeRecyclerViewTest {
    private class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    private class Rows(val names: List<String>) : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = names[position]
        }

        override fun getItemCount() = names.size
    }

    @Test
    fun rowsCarryTheirSwipeMenuAndMenuClicksReportSideAndRow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = SwipeRecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        var clicked: Pair<Int, Int>? = null
        // Only row 1 gets a right-side item, so row 0's swipe_right container stays empty, as the
        // childCount 0 check confirms.
        list.setSwipeMenuCreator { _, rightMenu, position ->
            if (position == 1) rightMenu.addMenuItem(SwipeMenuItem(activity).setText("删除"))
        }
        list.setOnItemMenuClickListener { bridge, position, _ -> clicked = bridge.direction to position }
        val rows = Rows(listOf("a", "b"))
        list.adapter = rows
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        assertSame(rows, list.originAdapter)
        val holder = list.findViewHolderForAdapterPosition(1) as Holder
        assertEquals("b", holder.name.text.toString())
        val row = holder.itemView as SwipeMenuLayout
        val right = row.findViewById<SwipeMenuView>(R.id.swipe_right)!!
        assertEquals(0, (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewGroup>(R.id.swipe_right))!!.childCount)
        // Each menu item is a LinearLayout whose first child holds the title text.
        val delete = right.getChildAt(0) as LinearLayout
        assertEquals("删除", (delete.getChildAt(0) as TextView).text.toString())
        delete.performClick()
        // The listener stored the direction paired with the adapter position, so RIGHT_DIRECTION
        // to 1 means the right menu of row "b".
        assertEquals(SwipeMenuBridge.RIGHT_DIRECTION to 1, clicked)
    }
}
