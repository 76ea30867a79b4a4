/*
 * Renders a message whose attachment carries a markdown body. Each holder builds its Markwon
 * instance once through MarkdownHelper and reuses it for every bind. Each bind sets the text, the
 * time, a text colour chosen by the skin's dark mode, and the bubble background.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.MarkdownHelper
import com.netease.nim.demo.session.extension.MarkdownAttachment
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.noties.markwon.Markwon

class NewMsgMarkdownViewHolder(parent: ViewGroup) :
    NewMessageViewHolder(parent, R.layout.message_vision_item_markdown_layout) {

    private val contentTv: TextView = itemView.findViewById(R.id.markdown_item_content)
    private val messageTime: TextView = itemView.findViewById(R.id.messageTime)
    private val messageBg: ImageView = itemView.findViewById(R.id.aiMarkdownLayoutBg)

    /**
     * The helper is created with the application context, and its initializer runs before the init
     * block below, which depends on it.
     */
    private var markdownHelper: MarkdownHelper = MarkdownHelper(AppConfig.getApplication())
    private val markwon: Markwon

    override fun bindData(messageList: List<IMMessage>, position: Int) {
        val mIMMessage = messageList[position]
        this.setText(mIMMessage)
        setMessageTime(messageTime, messageList, position)
        setDarkMode()
        messageBg.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
    }


    init {
        // Markwon is built once per holder and reused for every bound message.
        markwon = markdownHelper.buildMarkDownPlugins()
    }

    private fun setText(mIMMessage: IMMessage) {
        // The cast throws for any attachment other than MarkdownAttachment.
        val attachment = mIMMessage.attachment as MarkdownAttachment
        val markdown = attachment.markdownBody
        Blog.v(TAG, "bindContentView: $markdown")
        if (markdown == null) {
            // A null body clears the text, so a recycled view never keeps the previous message's
            // markdown.
            contentTv.text = null
            return
        }
        markdownHelper.setText(markwon, contentTv, markdown)
    }

    private fun setDarkMode() {
        // The colour is chosen on every bind, so a skin switch takes effect when items are bound
        // again.
        if (SkinManager.getInstance().isDarkMode) {
            contentTv.setTextColor(ContextCompat.getColor(contentTv.context, R.color.color_E0E0E0))
        } else {
            contentTv.setTextColor(ContextCompat.getColor(contentTv.context, R.color.color_202237))
        }
    }

    companion object {
        private const val TAG = "NewMsgMarkdownViewHolder"
    }
}
