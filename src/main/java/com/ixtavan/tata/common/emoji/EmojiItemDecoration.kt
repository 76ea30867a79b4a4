/*
 * Spaces emoji cells in a seven-column grid: 24dp above the first row and below every cell, 16dp
 * left of column 0, and distance left of the other columns.
 */
package com.ixtavan.tata.common.emoji

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.utils.dp2px

class EmojiItemDecoration(val distance: Int) : RecyclerView.ItemDecoration() {

  companion object {
    /**
     * 每行表情列数
     */
    const val EMOJI_SPAN_COUNT = 7
  }

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val pos = parent.getChildLayoutPosition(view)
    if (pos < EMOJI_SPAN_COUNT) {
      outRect.top = dp2px(24f) //距离第一行上方距离为24dp
    } else {
      outRect.top = 0
    }

    //间距是distance
    val dividePosition = pos % EMOJI_SPAN_COUNT
    // Example: pos 9 gives 9 % 7 = 2, so left = distance; a position of -1 leaves a remainder of
    // -1, which matches no branch.
    when {
      dividePosition == 0 -> { //第一列
        outRect.left = dp2px(16f)
      }
      dividePosition in 1 until EMOJI_SPAN_COUNT -> {
        outRect.left = distance
      }
    }

    //每个表情下方的距离为24dp
    outRect.bottom = dp2px(24f)
  }

}
