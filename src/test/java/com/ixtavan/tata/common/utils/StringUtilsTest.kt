/*
 * Checks how StringUtils renders search results by reading which characters carry a #FF8933
 * ForegroundColorSpan, and checks that getDomain returns a URL's host.
 */
package com.ixtavan.tata.common.utils

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    /**
     * Returns the text under each span of that colour, in the order getSpans returns them. Spans
     * of other colours are ignored.
     */
    private fun highlighted(text: Spanned): List<String> =
        text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .filter { it.foregroundColor == Color.parseColor("#FF8933") }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }

    @Test
    fun searchHitsAreColouredAndPlainTextStaysPlain() {
        val shown = StringUtils.searchResultHtmlShow("[随手记]<a>", "周报<em>会议</em>纪要<em>会议</em>", "")
        // The em tags are dropped from the hit text while the prefix stays as given, including
        // "<a>".
        assertEquals("[随手记]<a>周报会议纪要会议", shown.toString())
        // Both em sections are coloured. Plain text between and before them is not.
        assertEquals(listOf("会议", "会议"), highlighted(shown))
    }

    @Test
    fun noResultShowsTheKeyAsTyped() {
        val shown = StringUtils.searchNoResultHtmlShow("<b>x")
        // Markup in the key is not parsed: "<b>x" is shown and coloured literally.
        assertEquals(listOf("<b>x"), highlighted(shown))
    }

    @Test
    fun domainIsTheHostOfTheUrl() {
        assertEquals("portal.example", StringUtils.getDomain("https://portal.example/a?b=c"))
        // A null URL gives an empty string rather than an exception.
        assertEquals("", StringUtils.getDomain(null))
    }
}
