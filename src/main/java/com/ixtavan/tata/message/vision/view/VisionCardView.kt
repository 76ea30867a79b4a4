/*
 * Renders one Card into a card layout inflated from XML and sends its taps to the enclosing chat
 * view holder. onFinishInflate binds the child views, so setContent may only be called after
 * inflation. setContent then fills the icon, title, subtitle, buttons and summary and wires the
 * click listeners. Each click resolves an action link from the card or from one of its buttons. It
 * passes that link, together with the card, to the nearest IMsgAIResponseViewHolder that
 * VisionUtils finds.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionUtils
import com.ixtavan.tata.message.vision.viewholder.IMsgAIResponseViewHolder
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.extension.Card

class VisionCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var cardIcon: ImageView
    private lateinit var cardTitle: TextView
    private lateinit var cardSubTitle: TextView
    private lateinit var cardBtn1: TextView
    private lateinit var cardBtn2: TextView
    private lateinit var cardDivider: View
    private lateinit var cardSummary: TextView

    /**
     * Looks up the children by id once XML inflation finishes. The lateinit fields stay unset
     * until then, so a view built only in code would throw on the first setContent.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        cardIcon = findViewById(R.id.cardIcon)
        cardTitle = findViewById(R.id.cardTitle)
        cardSubTitle = findViewById(R.id.cardSubTitle)
        cardBtn1 = findViewById(R.id.cardBtn1)
        cardBtn2 = findViewById(R.id.cardBtn2)
        cardDivider = findViewById(R.id.cardDivider)
        cardSummary = findViewById(R.id.cardSummary)
    }

    /**
     * Every branch sets visibility explicitly, so a reused card view never keeps the subtitle,
     * buttons or summary of a previous card.
     */
    fun setContent(card: Card) {
        Glide.with(context)
            .asBitmap()
            .load(card.icon)
            .apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(cardIcon)
        cardTitle.text = card.title
        // The title colour depends on whether a subtitle exists: color_0094FF with a subtitle,
        // color_1B1E2E without one.
        if (card.subtitle.isNotEmpty()) {
            cardSubTitle.visibility = View.VISIBLE
            cardSubTitle.text = card.subtitle
            cardTitle.setTextColor(context.resources.getColor(R.color.color_0094FF))
        } else {
            cardSubTitle.visibility = View.GONE
            cardTitle.setTextColor(context.resources.getColor(R.color.color_1B1E2E))
        }
        setButtons(card)
        setSummary(card)
        // The whole card gets its own listener with the card-level action, separate from the
        // button listeners set in setButtons.
        setCardOnclickListener(this, VisionUtils.getActionUrl(card.action), card)
    }

    private fun setSummary(card: Card) {
        if (card.summary.isNotEmpty()) {
            cardDivider.visibility = View.VISIBLE
            cardSummary.visibility = View.VISIBLE
            cardSummary.text = card.summary
        } else {
            cardDivider.visibility = View.GONE
            cardSummary.visibility = View.GONE
        }
    }

    /**
     * Shows at most two buttons and ignores any entries after index 1. For a btx of size 1,
     * cardBtn1 shows btx[0] and cardBtn2 stays GONE. For size 3, only btx[0] and btx[1] appear.
     */
    private fun setButtons(card: Card) {
        val btx = card.btx
        if (btx.isEmpty()) {
            cardBtn1.visibility = View.GONE
            cardBtn2.visibility = View.GONE
            return
        }
        cardBtn1.visibility = View.VISIBLE
        cardBtn1.text = btx[0].text
        setCardOnclickListener(cardBtn1, VisionUtils.getActionUrl(btx[0]), card)
        // Hiding cardBtn2 before the size check resets it when this view previously showed a
        // two-button card.
        cardBtn2.visibility = View.GONE
        if (btx.size > 1) {
            cardBtn2.visibility = View.VISIBLE
            cardBtn2.text = btx[1].text
            setCardOnclickListener(cardBtn2, VisionUtils.getActionUrl(btx[1]), card)
        }
    }

    private fun setCardOnclickListener(view: View, link: String, card: Card) {
        view.setOnFastClickListener {
            Blog.d("VISION_TAG", "setCardOnclickListener: $link")
            // The holder is looked up at click time, not bind time. If none is found, the click is
            // only logged.
            var holder = VisionUtils.findViewHolder(this@VisionCardView, IMsgAIResponseViewHolder::class.java)
            holder?.handleCardClick(link, card)
        }
    }
}
