/*
 * Binds one DayWorkCard to a card view inflated from XML. onFinishInflate looks up the icon,
 * title, subtitle, two buttons and item container, so setContent may only be called after
 * inflation has finished. The icon loads through Glide, at most two buttons come from the btx
 * list, and detail lines reuse ULTextView rows in the container. The card's color string tints
 * both the subtitle and each row's marker. Clicks on the card and on its buttons pass action URLs
 * to an enclosing IMsgAIViewHolder.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionUtils
import com.ixtavan.tata.message.vision.viewholder.IMsgAIViewHolder
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.extension.Btx
import com.netease.nim.demo.session.extension.DayWorkCard

class DayWorkCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var cardIcon: ImageView
    private lateinit var cardTitle: TextView
    private lateinit var cardSubTitle: TextView
    private lateinit var cardBtn1: TextView
    private lateinit var cardBtn2: TextView
    private lateinit var itemContainer: LinearLayout

    override fun onFinishInflate() {
        super.onFinishInflate()
        cardIcon = findViewById(R.id.dayWorkCardIcon)
        cardTitle = findViewById(R.id.dayWorkCardTitle)
        cardSubTitle = findViewById(R.id.dayWorkCardConTitle)
        cardBtn1 = findViewById(R.id.dayWorkCardBtn1)
        cardBtn2 = findViewById(R.id.dayWorkCardBtn2)
        itemContainer = findViewById(R.id.dayWorkCardContainer)
    }

    fun setContent(card: DayWorkCard) {
        // Loaded as a bitmap; GlideUtils supplies the request options used when the load fails.
        Glide.with(context)
            .asBitmap()
            .load(card.icon)
            .apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(cardIcon)
        cardTitle.text = card.title
        cardSubTitle.text = card.conTitle
        setButtons(card.btx)
        setItemList(card)
        // The whole card is clickable with the card's own action, while setButtons gives each
        // button its own action.
        setCardOnclickListener(this, VisionUtils.getActionUrl(card.action))
    }

    private fun addItem() {
        // Rows are built in code, one per detail entry, and stay in the container so later binds
        // can reuse them.
        itemContainer.addView(ULTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(resources.getColor(R.color.color_202237))
            setPadding(0, dp2px(2f), 0, 0)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        })
    }

    private fun setItemList(card: DayWorkCard) {
        var distance = card.detail.size - itemContainer.childCount
        if (distance > 0) {
            for (i in 0 until distance) {
                addItem()
            }
        } else if (distance < 0) {
            // After this step, distance equals detail.size, the first row to hide; e.g. 1 detail
            // with 3 rows hides rows 2 and 1.
            distance += itemContainer.childCount
            for (i in itemContainer.childCount - 1 downTo distance) {
                itemContainer.getChildAt(i).visibility = View.GONE
            }
        }
        // If card.color cannot be parsed, for example because its format is unrecognized,
        // color_FF6C00 is used instead so binding continues.
        val color = try {
            Color.parseColor(card.color)
        } catch (ex: Exception){
            ex.printStackTrace()
            resources.getColor(R.color.color_FF6C00)
        }
        cardSubTitle.setTextColor(color)
        for (i in card.detail.indices) {
            (itemContainer.getChildAt(i) as ULTextView).apply {
                visibility = View.VISIBLE
                text = card.detail[i].text
                setMarker(color)
            }
        }
    }

    private fun setButtons(btx: List<Btx>) {
        if (btx.isEmpty()) {
            cardBtn1.visibility = View.GONE
            cardBtn2.visibility = View.GONE
        } else {
            cardBtn1.visibility = View.VISIBLE
            cardBtn1.text = btx[0].text
            setCardOnclickListener(cardBtn1, VisionUtils.getActionUrl(btx[0]))
            cardBtn2.visibility = View.GONE
            // Only the first two entries are shown; any further btx items are ignored.
            if (btx.size > 1) {
                cardBtn2.visibility = View.VISIBLE
                cardBtn2.text = btx[1].text
                setCardOnclickListener(cardBtn2, VisionUtils.getActionUrl(btx[1]))
            }
        }
    }

    private fun setCardOnclickListener(view: View, link: String) {
        // Each click looks up an IMsgAIViewHolder through VisionUtils.findViewHolder and hands it
        // the link; if none is found, the click only logs.
        view.setOnFastClickListener {
            Blog.d("VISION_TAG", "setCardOnclickListener: $link")
            VisionUtils.findViewHolder(this, IMsgAIViewHolder::class.java)?.doAction(link)
        }
    }
}
