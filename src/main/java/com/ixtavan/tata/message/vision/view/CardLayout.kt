/*
 * Shows a list of Card items as child card views, reusing children between calls: missing ones are
 * inflated, surplus ones are hidden rather than removed, and each used child receives its Card
 * through setContent.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.extension.Card

class CardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private fun addCardView() {
        inflate(context, R.layout.message_vision_item_ai_response_card, this)
    }

    fun setCards(cardList: List<Card>) {
        // Empty input collapses this layout and lets the parent wrap its content.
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
        // E.g. 5 cards with 3 children inflates 2 more, while 3 cards with 5 children hides
        // children 4 and 3.
        var distance = cardList.size - childCount
        if (distance > 0) {
            for (i in 0 until distance) {
                addCardView()
            }
        } else if (distance < 0) {
            distance = childCount + distance
            for (i in childCount - 1 downTo distance) {
                getChildAt(i).visibility = View.GONE
            }
        }
        for (i in cardList.indices) {
            (getChildAt(i) as VisionCardView).apply {
                visibility = View.VISIBLE
                setContent(cardList[i])
            }
        }
    }
}
