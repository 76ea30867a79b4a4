/*
 * Applies the same reuse pattern to DayWorkCard data: setCards keeps one child per card by
 * inflating the daywork card layout into itself for new entries and hiding leftovers, then fills
 * each used child with setContent.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.extension.DayWorkCard

class DayWorkCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private fun addCardView() {
        inflate(context, R.layout.message_vision_item_ai_daywork_card, this)
    }

    fun setCards(cardList: List<DayWorkCard>) {
        if (cardList.isEmpty()) {
            visibility = View.GONE
            (parent as? View)?.layoutParams?.run {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            return
        }
        (parent as? View)?.layoutParams?.run {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        visibility = View.VISIBLE
        var distance = cardList.size - childCount
        if (distance > 0) {
            for (i in 0 until distance) {
                addCardView()
            }
        } else if (distance < 0) {
            // The recomputed value equals cardList.size, which is the first index to hide; e.g. 2
            // cards and 4 children hides indices 3 and 2.
            distance = childCount + distance
            for (i in childCount - 1 downTo distance) {
                getChildAt(i).visibility = View.GONE
            }
        }
        for (i in cardList.indices) {
            (getChildAt(i) as DayWorkCardView).apply {
                visibility = View.VISIBLE
                setContent(cardList[i])
            }
        }
    }
}
