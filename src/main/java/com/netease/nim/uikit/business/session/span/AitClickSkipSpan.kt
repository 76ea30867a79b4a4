/*
 * Makes an @-mention clickable in orange without underline, opening the mentioned account only
 * when the mention type is "person". A click that directly follows a long press, or comes within
 * one second of the previous accepted click on the same span, is ignored.
 */
package com.netease.nim.uikit.business.session.span

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper

class AitClickSkipSpan(val account: String?, private val aitType: String?) :
    ClickableSpan() {
    private var lastOpenUrlTime: Long = 0

    override fun onClick(widget: View) {
        // A long press stores its time under msg_long_click; a click within 1000 ms of it is
        // dropped once and the tag cleared, so the next click is handled.
        if (widget.getTag(R.id.msg_long_click) is Long){
            val ts = widget.getTag(R.id.msg_long_click) as Long
            if (System.currentTimeMillis() - ts < 1000){
                widget.setTag(R.id.msg_long_click, null)
                return
            }
        }
        if ("person" == aitType) {
            if (!needInterceptClick()) {
                SessionHelper.startAitSkip(widget.context, account)
            }
        } else {
            Blog.d("AitClickSkipSpan", "aitType:$aitType")
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#FF6C00")
        ds.isUnderlineText = false
    }

    /**
     * Per-span throttle: a rejected click does not move lastOpenUrlTime. Example: accepted click
     * at t=0, click at 600 ms dropped, click at 1200 ms accepted.
     */
    private fun needInterceptClick(): Boolean {
        val current = System.currentTimeMillis()
        if (current - lastOpenUrlTime < 1000) {
            return true
        }
        lastOpenUrlTime = current
        return false
    }
}
