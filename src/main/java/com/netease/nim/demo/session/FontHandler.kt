/*
 * Markwon HTML handler that turns a font tag's color attribute into a ForegroundColorSpan over the
 * tag's text; other attributes are ignored.
 */
package com.netease.nim.demo.session

import android.graphics.Color
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.html.HtmlTag
import io.noties.markwon.html.tag.SimpleTagHandler

class FontHandler : SimpleTagHandler() {
    override fun getSpans(configuration: MarkwonConfiguration, renderProps: RenderProps, tag: HtmlTag): Any? {
        val color = tag.attributes()["color"]
        // A missing or empty color gives no span, and so does a string parseColor rejects, such as
        // "bluish".
        if (TextUtils.isEmpty(color)) return null
        val colorInt: Int
        try {
            colorInt = Color.parseColor(color)
        } catch (e: Exception) {
            return null
        }
        // Example: color="#FF0000" gives an array holding one red ForegroundColorSpan.
        return arrayListOf<Any>().apply {
            add(ForegroundColorSpan(colorInt))
        }.toTypedArray()
    }

    override fun supportedTags(): Collection<String> = setOf("font")
}
