/*
 * Turns phone numbers and web addresses inside text into coloured, non-underlined clickable spans
 * and lets a caller attach one click handler to them. transUrlSpan first lets Linkify mark both
 * kinds, then replaces each resulting URLSpan with a UrlLinkSpan. Phone spans that overlap a URL
 * found by getUrlSpanPositions are dropped. setClickListener must run on that result afterwards,
 * because the new spans start with no listener and ignore clicks.
 */
package com.ixtavan.tata.common.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import com.ixtavan.tata.library.utils.Blog
import java.util.Locale
import java.util.regex.Pattern

object HyperLinkHelper {

    /**
     * Five to sixteen characters of digits and hyphens that start and end with a digit and touch
     * no further digit or hyphen, so 138-0000 matches but a run inside a longer number does not.
     */
    private const val REGEX_PHONE = "(?<![0-9-])[0-9][0-9-]{3,14}[0-9](?![0-9-])"
    const val REGEX_URL =

        "((http[s]?|ftp)://)?((([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,7})|((\\d{1,3}\\.){3}\\d{1,3}))(:\\d+)?(/?[a-zA-Z0-9\\.\\-~!@#\$%^&*+?:_/=]*)?"
    const val TAG = "HyperLinkHelper"
    const val SCHEME_PHONE = "tel:"

    fun transUrlSpan(text: CharSequence, highColor: Int): Spannable {
        val sp = SpannableString.valueOf(text)
        Linkify.addLinks(sp, Pattern.compile(REGEX_PHONE), SCHEME_PHONE)
        Linkify.addLinks(sp, Pattern.compile(REGEX_URL), "")
        val links: Array<URLSpan>? = sp.getSpans(0, sp.length, URLSpan::class.java)
        links ?: return sp
        val urlPositions: List<UrlSpanPosition> = getUrlSpanPositions(text)
        for (link in links) {
            val start: Int = sp.getSpanStart(link)
            val end: Int = sp.getSpanEnd(link)
            // a phone match lying inside a URL is dropped
            val isRepeat = if (link.url.startsWith(SCHEME_PHONE)) {
                urlPositions.any { end > it.start && start < it.end }
            } else false
            Blog.d(TAG, "transUrlSpan sp:${link.url} start:$start end:$end repeat:$isRepeat")
            sp.removeSpan(link)
            if (!isRepeat) {
                val linkSpan = UrlLinkSpan(link.url, highColor)
                sp.setSpan(linkSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return sp
    }

    private fun getUrlSpanPositions(text: CharSequence): List<UrlSpanPosition> {
        // Runs only the URL pattern over a new copy of the text and returns the start and end of
        // each match.
        val sp = SpannableString.valueOf(text)
        Linkify.addLinks(sp, Pattern.compile(REGEX_URL), "")
        val links: Array<URLSpan>? = sp.getSpans(0, sp.length, URLSpan::class.java)
        return if (links == null) {
            emptyList()
        } else {
            links.map { UrlSpanPosition(sp.getSpanStart(it), sp.getSpanEnd(it)) }
        }
    }


    fun setClickListener(spanned: Spanned, listener: UrlLinkSpan.OnClickListener) {
        val links: Array<UrlLinkSpan> = spanned.getSpans(0, spanned.length, UrlLinkSpan::class.java)
        links.forEach {
            it.listener = listener
        }
    }

    fun isURL(str: String): Boolean {
        // Lowercases the string first and needs the whole of it to match; the scheme is optional,
        // so example.com counts as a URL.
        return Regex(REGEX_URL).matches(str.lowercase(Locale.getDefault()))
    }

    class UrlLinkSpan(val url: String, val highColor: Int) : ClickableSpan() {
        var listener: OnClickListener? = null

        override fun onClick(widget: View) {
            listener?.onUrlLinkClick(widget, url)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = highColor
            ds.isUnderlineText = false
        }

        interface OnClickListener {
            fun onUrlLinkClick(widget: View, url: String)
        }
    }
}
