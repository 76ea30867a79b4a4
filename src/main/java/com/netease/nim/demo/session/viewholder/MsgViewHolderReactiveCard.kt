/*
 * Renders a chat message whose attachment carries a reactive card: a gradient header with icon and
 * name, a styled title and subtitle, HTML sections around a key/value table, and a row of action
 * buttons. bindContentView reads the card once and hands each part to a setter. setButton asks
 * ReactiveCardManager for the message's status and shows either the button row or a single
 * response line. A button tap sends its key through ReactiveCardManager.click and shows the
 * loading view only if the holder still shows the tapped message.
 */
package com.netease.nim.demo.session.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.utils.TextViewUtils
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.session.extension.ReactiveCardAttachment
import com.netease.nim.demo.session.extension.reactive.Button
import com.netease.nim.demo.session.extension.reactive.ReactiveCard
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager
import com.netease.nim.demo.session.extension.reactive.Text
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class MsgViewHolderReactiveCard(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var headLayout : View
    private lateinit var iconView : ImageView
    private lateinit var nameView : TextView
    private lateinit var titleView : TextView
    private lateinit var subTitleView : TextView
    private lateinit var preContentView : TextView
    private lateinit var postContentView : TextView
    private lateinit var tableLayout : LinearLayout
    private lateinit var buttonLayout : ViewGroup
    private lateinit var divider : View
    private lateinit var responseText : TextView
    private lateinit var loadingView : View
    private val TAG = "MsgViewHolderReactiveCard"

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_reactive_card
    }

    /**
     * Assigns every lateinit field above; a bind that runs before this would throw
     * UninitializedPropertyAccessException.
     */
    override fun inflateContentView() {
        headLayout = view.findViewById(R.id.headLayout)
        iconView  = view.findViewById(R.id.iconView)
        nameView = view.findViewById(R.id.nameView)
        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)
        preContentView = view.findViewById(R.id.preContentView)
        tableLayout = view.findViewById(R.id.tableLayout)
        postContentView = view.findViewById(R.id.postContentView)
        buttonLayout = view.findViewById(R.id.buttonLayout)
        loadingView = view.findViewById(R.id.loadingView)
        divider = view.findViewById(R.id.divider)
        responseText = view.findViewById(R.id.responseText)
    }

    override fun bindContentView() {
        // If the attachment is not a ReactiveCardAttachment or has no card, nothing is rebound, so
        // a reused holder keeps the previous message's content.
        val card = (message.attachment as? ReactiveCardAttachment)?.reactiveCard
        card?.let {
            Blog.d(TAG, "bindContentView")
            val requestBuilder = Glide
                .with(context.applicationContext)
                .load(card.headIcon)
            requestBuilder.into(iconView)
            setHeadBackground(card.head.colorStart, card.head.colorEnd)
            nameView.text = card.head.text
            titleView.text = card.title.text
            setTextViewStyle(titleView, card.title)
            setTextViewContent(subTitleView, card.subTitle.text)
            setTextViewStyle(subTitleView, card.subTitle)
            // Only the sections before and after the table are parsed as HTML with clickable
            // links; the subtitle is plain text.
            setTextViewContent(preContentView, card.preContentSection, true)
            setTextViewContent(postContentView, card.postContentSection, true)
            setTableContent(card)
            setButton(card)
        }
    }

    /**
     * A bad color string or a header background that is not a GradientDrawable throws and is
     * caught, leaving the header unchanged; mutate() keeps the new colors from reaching other
     * views that share the same drawable state.
     */
    private fun setHeadBackground(colorStart:String, colorEnd:String) {
        try {
            val startColor = Color.parseColor(colorStart)
            val endColor = Color.parseColor(colorEnd)
            val drawable = headLayout.background.mutate() as GradientDrawable
            drawable.colors = intArrayOf(startColor, endColor)
            // The start color sits bottom-left and the end color top-right.
            drawable.orientation = GradientDrawable.Orientation.BL_TR
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun setButton(card:ReactiveCard) {
        // A null status or one not marked checked falls through to the interactive button row.
        val cardStatus = ReactiveCardManager.getInstance().getCardStatus(message)
        Blog.d(TAG, "setButton: $cardStatus")
        loadingView.visibility = View.GONE
        if (cardStatus?.checked == true) {
            buttonLayout.visibility = View.GONE
            divider.visibility = View.VISIBLE
            responseText.visibility = View.VISIBLE
            // Style 1 shows plain dark text and clears the listener so a recycled view keeps no
            // earlier link; any other style shows orange text that opens the status's buttonLink.
            if (cardStatus.styleType == 1) {
                responseText.text = cardStatus.content.text
                responseText.setTextColor(Color.parseColor("#202237"))
                responseText.setOnClickListener(null)
            } else {
                responseText.setTextColor(Color.parseColor("#FF6C00"))
                responseText.text = cardStatus.content.buttonText
                responseText.setOnClickListener {
                    Tracker.onClick(it)
                    // While the list is in multi-select mode, taps are ignored.
                    if (adapter.isMoreSelectPattern) {
                        return@setOnClickListener
                    }
                    WebBrowserHelper.openWebBrowser(context, cardStatus.content.buttonLink)
                }
            }
        } else {
            divider.visibility = View.GONE
            responseText.visibility = View.GONE
            buttonLayout.visibility = View.VISIBLE
            // The row has a fixed set of TextView children from the layout, so buttons past the
            // child count are never shown; with 3 children and 2 buttons, children 0 and 1 are
            // filled and child 2 is hidden.
            val count = buttonLayout.childCount
            for (i in 0 until count) {
                val button = buttonLayout.getChildAt(i) as TextView
                if (i < card.buttons.size) {
                    button.visibility = View.VISIBLE
                    val btnData = card.buttons[i]
                    button.text = btnData.text
                    setButtonColor(button, btnData.color)
                    setButtonClickListener(button, card.cardId, btnData)
                } else {
                    button.visibility = View.GONE
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun setButtonClickListener(button:TextView, cardId:String, btnData: Button) {
        button.setOnClickListener {
            Tracker.onClick(it)
            if (adapter.isMoreSelectPattern) {
                return@setOnClickListener
            }
            // Without a display number for the session's user, the tap sends nothing.
            val from = getFromNumber()
            if (from != null) {
                // The uuid is captured because the holder may be rebound to another message before
                // the request returns.
                val clickedUuid = message.uuid
                ReactiveCardManager.getInstance().click(getSessionType(), from, cardId, btnData.key)
                    .ioToMain()
                    .subscribe({
                        // The first callback runs on success; the loading view stays until the
                        // next bind, where setButton hides it again.
                        if (message.uuid == clickedUuid) {
                            loadingView.visibility = View.VISIBLE
                        }
                    }, {
                        it.printStackTrace()
                    })
            }
        }
    }

    private fun getFromNumber():String? {
        // A user info object of any other type than SessionListBean yields null, which blocks
        // button clicks.
        val friend = NimUIKit.getUserInfoProvider().getUserInfo(sessionId) as? SessionListBean
        val fromNumber = friend?.displayNumber
        Blog.d(TAG, "getFromNumber: $fromNumber")
        return fromNumber
    }

    /**
     * Every session type other than P2P is sent as "team".
     */
    private fun getSessionType():String {
        return if (message.sessionType == SessionTypeEnum.P2P) {
            "p2p"
        } else {
            "team"
        }
    }

    /**
     * Parsing comes first, so a bad color leaves both the text color and the stroke untouched; the
     * stroke is 1dp wide.
     */
    private fun setButtonColor(button: TextView, colorStr:String) {
        try {
            val color = Color.parseColor(colorStr)
            val drawable = button.background.mutate() as GradientDrawable
            button.setTextColor(color)
            drawable.setStroke(1f.dp2px(), color)
        } catch (e:Exception) {
            e.printStackTrace()
            Blog.d(TAG, "setButtonColor: ")
        }
    }

    /**
     * Row views are reused across binds: missing rows are inflated and extra rows hidden.
     */
    private fun setTableContent(card:ReactiveCard) {
        if (card.contentTable.isEmpty()) {
            tableLayout.visibility = View.GONE
        } else {
            tableLayout.visibility = View.VISIBLE
            val tableCount = card.contentTable.size
            val childCount = tableLayout.childCount
            //添加缺失部分
            for (i in 0 until (tableCount - childCount)) {
                // Passing tableLayout as root attaches the inflated row to it. With 2 existing
                // rows and 4 entries, two rows are added here.
                View.inflate(context, R.layout.nim_message_item_reactive_card_table, tableLayout)
            }
            //隐藏多余部分
            for (i in 0 until (childCount - tableCount)) {
                // Hides from the end backwards. With 5 rows and 3 entries, children 4 and 3 are
                // hidden.
                tableLayout.getChildAt(childCount - i - 1).visibility = View.GONE
            }
            val keyViews = ArrayList<TextView>()
            // Tracks the widest key text in pixels so every key column gets the same width and the
            // values line up.
            var jumpWidth = 0
            for (i in 0 until tableCount) {
                val childView = tableLayout.getChildAt(i)
                childView.visibility = View.VISIBLE
                val keyView = childView.findViewById<TextView>(R.id.keyView)
                keyView.text = card.contentTable[i].key.text
                setTextViewStyle(keyView, card.contentTable[i].key)
                keyViews.add(keyView)
                val valueView = childView.findViewById<TextView>(R.id.valueView)
                valueView.text = card.contentTable[i].value.text
                setTextViewStyle(valueView, card.contentTable[i].value)
                // Measured after setTextViewStyle, so the entry's size and bold setting count;
                // padding is not included.
                val keyTextWidth = keyView.paint.measureText(card.contentTable[i].key.text).toInt()
                if (jumpWidth < keyTextWidth) {
                    jumpWidth = keyTextWidth
                }
            }
            for (keyView in keyViews) {
                // With key widths 80, 120 and 95, every key view becomes 120 pixels wide.
                keyView.layoutParams.width = jumpWidth
            }
        }
    }

    /**
     * A size of zero or less keeps the view's current size; positive sizes go through
     * setTextSize(float), which reads them as sp.
     */
    private fun setTextViewStyle(textView: TextView, text: Text) {
        if (text.size > 0) {
            textView.textSize = text.size
        }
        // Only "center" and "right" are matched; any other non-empty value aligns to the start. An
        // empty or null value leaves the gravity from any earlier bind.
        text.align.let {
            if (it.isNullOrEmpty()) {
                return@let
            }
            textView.gravity = if (it == "center") {
                Gravity.CENTER
            } else if (it == "right") {
                Gravity.END or Gravity.CENTER_VERTICAL
            } else {
                Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
        // An unparsable color is caught and the earlier text color stays.
        text.color.let {
            if (it.isNullOrEmpty()) {
                return@let
            }
            try {
                val colorInt = Color.parseColor(text.color)
                textView.setTextColor(colorInt)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
        // Both branches set a typeface so a recycled view never keeps bold from an earlier card.
        if (text.bold) {
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * Blank text, including whitespace only, hides the view instead of showing an empty line.
     */
    private fun setTextViewContent(textView: TextView, text:String, isHtml:Boolean = false) {
        if (text.isBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            var content:CharSequence = text
            if (isHtml) {
                // The spans built by Html.fromHtml are passed through TextViewUtils before
                // display; LinkMovementMethod makes the resulting link spans respond to taps.
                content = TextViewUtils.toCustomUrlSpan(Html.fromHtml(text))
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
            textView.text = content
        }
    }

    override fun onItemClick() {
        super.onItemClick()
    }

    /**
     * These overrides report to the base class that the item is a middle item with no background
     * resource, no bubble and no head image.
     */
    override fun isMiddleItem(): Boolean {
        return true
    }

    override fun leftBackground(): Int {
        return 0
    }

    override fun isShowBubble(): Boolean {
        return false
    }

    override fun isShowHeadImage(): Boolean {
        return false
    }

    override fun rightBackground(): Int {
        return 0
    }

    /**
     * Returns true without any further action.
     */
    override fun onItemLongClick(): Boolean {
        return true
    }
}
