/*
 * Offsets grid items so that every gap between columns totals columnSpacing and each row after the
 * first gets rowSpace on top, with no space on the outer left and right edges.
 */
package com.ixtavan.tata.common.view

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpaceBetweenItemDecoration(private val spaceCount: Int, private val rowSpace: Int, private val columnSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view).let { if (it == RecyclerView.NO_POSITION) parent.getChildLayoutPosition(view) else it }
        val column = position % spaceCount
        // With spaceCount 3 and columnSpacing 30, the left and right offsets are 0/20, 10/10 and
        // 20/0, so each inner gap is 30.
        outRect.left = columnSpacing * column / spaceCount
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spaceCount

        if (position >= spaceCount) {
            outRect.top = rowSpace
        }
        Log.d("GridSpaceDecoration", "getItemOffsets: $position,$column,${outRect}")
    }
}
