/*
 * Renders a long-text message as markdown inside a chat bubble. It shows a title, the rendered
 * content and a mask that opens the attachment's notes URL in a browser. inflateContentView caches
 * the views, casts the attachment and sets a flag that is true for non-thread messages or messages
 * with quick-comment data. bindContentView relies on that state, so it must run after
 * inflateContentView, because the lateinit fields would otherwise throw. The flag and the
 * dark-mode setting together choose the bubble background, the container margins, the gradient and
 * the text colour.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.MarkdownHelper
import com.netease.nim.demo.session.extension.LongTextAttachment
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl

import io.noties.markwon.Markwon

class MsgViewHolderLongText(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private var padding = dp2px(12f)

    companion object {
        private const val TAG = "MsgViewHolderLongText"

        // Key for the documentId string stored on mdContentTv, which isSameDocumentInView compares
        // on each bind.
        private const val TAG_KEY_DOCUMENT_ID = -123
    }

    private lateinit var markdownHelper: MarkdownHelper
    private lateinit var markwon: Markwon

    /**
     * Builds the Markwon instance once per holder, so each bind reuses it instead of rebuilding
     * the plugins.
     */
    init {
        initMarkDown()
    }

    //region view
    private lateinit var mdContentTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var viewMoreTv: TextView
    private lateinit var rooterView: View
    private lateinit var gradientView: View
    private lateinit var maskView: View
    //endregion

    private var hasQuickCommonOrIsReplyMsg: Boolean = false

    //region data
    private lateinit var longTextAttachment: LongTextAttachment
    //endregion

    override fun getContentResId(): Int = R.layout.nim_message_item_long_text

    override fun inflateContentView() {
        mdContentTv = findViewById(R.id.long_text_md_content)
        titleTv = findViewById(R.id.long_text_title)
        viewMoreTv = findViewById(R.id.view_more_tv)
        rooterView = findViewById(R.id.long_text_rooter_view)
        gradientView = findViewById(R.id.gradient_view)
        maskView = findViewById(R.id.mask_view)
        // The flag selects the common bubble backgrounds in leftBackground/rightBackground and the
        // 12dp inset in setContainerBg.
        hasQuickCommonOrIsReplyMsg = !message.isThread || MessageHelper.isHasQuickCommentData(message)
        // Assumes the attachment is a LongTextAttachment; the unchecked cast throws for any other
        // type.
        longTextAttachment = message.attachment as LongTextAttachment
    }

    override fun bindContentView() {
        val content = longTextAttachment.longTextData.mdText
        Blog.v(TAG, "bindContentView: $content")
        rooterView.setPadding(padding, padding, padding, padding)
        setTitle(longTextAttachment)
        if (!isSameDocumentInView()) {
            markdownHelper.setText(markwon, mdContentTv, content)
            mdContentTv.setTag(TAG_KEY_DOCUMENT_ID, longTextAttachment.longTextData.documentId)
        }

        // The mask sits over the content, so a tap anywhere on it opens handyNotesUrl in the
        // container's activity.
        maskView.setOnClickListener {
            WebBrowserHelper.openWebBrowser(
                msgAdapter.container.activity,
                longTextAttachment.longTextData.handyNotesUrl
            )
        }

        // The long press is routed to the base listener so the message menu still works through
        // the mask.
        maskView.setOnLongClickListener(longClickListener)
        setGradientViewAndContentColor()

        setContainerBg()
    }

    // The document id tagged on the content view lets a rebind skip re-rendering the same markdown
    private fun isSameDocumentInView(): Boolean {
        // The safe cast turns a missing or non-string tag into null instead of throwing.
        val tag = mdContentTv.getTag(TAG_KEY_DOCUMENT_ID) as? String

        return tag == longTextAttachment.longTextData.documentId
    }

    private fun setTitle(longTextAttachment: LongTextAttachment) {
        titleTv.text = longTextAttachment.longTextData.getTitleFormat()
        // In collection search, the plain title is replaced by the highlighted HTML built from the
        // highlighted message's trimmed title.
        if (isNeedHighLightInCollection()) {
            if (isNeedHighLightInCollection()) {
                val highLightMsg = getHighLightMsgInCollection().attachment as LongTextAttachment
                val data = highLightMsg.longTextData
                titleTv.text = StringUtils.searchResultHtmlShow(data.title.trim())
            }
        }
    }

    /**
     * For non-thread or quick-comment messages the common left bubble is used; otherwise the
     * skin-dependent file background is used.
     */
    override fun leftBackground(): Int {
        return if (hasQuickCommonOrIsReplyMsg) {
            NimUIKitImpl.getOptions().msgLeftCommonBg
        } else {
            defaultBg
        }
    }

    override fun rightBackground(): Int {
        return if (hasQuickCommonOrIsReplyMsg) {
            NimUIKitImpl.getOptions().msgRightCommonBg
        } else {
            defaultBg
        }
    }

    /**
     * It is recomputed on every read, so a skin change shows on the next bind.
     */
    val defaultBg: Int
        get() = if (SkinManager.instance.isDarkMode) {
            R.drawable.nim_message_file_item_dark_bg
        } else {
            R.drawable.nim_message_file_item_bg
        }

    private fun setGradientViewAndContentColor() {
        if (SkinManager.instance.isDarkMode) {
            gradientView.visibility = View.GONE
            mdContentTv.setTextColor(ContextCompat.getColor(mdContentTv.context, R.color.color_E0E0E0))

        } else {
            // In light mode a 12-character text hides the fade, and text of 20 or more characters
            // shows it.
            if (longTextAttachment.longTextData.mdText.length < 20) {
                gradientView.visibility = View.GONE
            } else {
                gradientView.visibility = View.VISIBLE
            }
            mdContentTv.setTextColor(ContextCompat.getColor(mdContentTv.context, R.color.color_202237))
        }
    }

    private fun setContainerBg() {
        // Margins change only when the container sits in a LinearLayout; other parents are left as
        // they are.
        val layoutParams = contentContainer.layoutParams as? LinearLayout.LayoutParams
        if (layoutParams != null) {
            // Flagged messages get 12dp margins on all sides plus the default background;
            // otherwise margins are zeroed and resource 0 removes the background.
            if (hasQuickCommonOrIsReplyMsg) {
                val outsideSpacing = ScreenUtil.dip2px(12f)
                layoutParams.setMargins(
                    outsideSpacing,
                    outsideSpacing,
                    outsideSpacing,
                    outsideSpacing
                )
                contentContainer.setBackgroundResource(defaultBg)
            } else {
                layoutParams.setMargins(0, 0, 0, 0)
                contentContainer.setBackgroundResource(0)
            }
        }
    }

    private fun initMarkDown() {
        markdownHelper = MarkdownHelper(AppConfig.application)
        markwon = markdownHelper.buildMarkDownPlugins()
    }

}
