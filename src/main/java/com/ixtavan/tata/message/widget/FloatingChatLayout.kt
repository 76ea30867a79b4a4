/*
 * Hosts the floating chat layout as a FrameLayout. Inflating with attachToRoot true adds the
 * layout's views directly under this view. The type, status and status-text setters currently
 * leave the view unchanged.
 */
package com.ixtavan.tata.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.tata.message.R

class FloatingChatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_chat, this, true)

    }

    fun setChatType(chatType: ChatType) {

    }

    fun setStatus(chatStatus: ChatStatus) {

    }

    fun setStatusText(text: String) {

    }


}
