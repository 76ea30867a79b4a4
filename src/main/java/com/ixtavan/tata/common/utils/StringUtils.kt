package com.ixtavan.tata.common.utils

import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns
import org.json.JSONObject

/**
 * Text helpers: search result highlighting and URL checks.
 */
object StringUtils {

    /**
     * Colour of the matched words in search results.
     */
    private const val HIGHLIGHT_COLOR = "#FF8933"

    /**
     * Tag the search server puts around each matched word.
     */
    private const val HIT_TAG = "em"

    /**
     * Renders a search hit as HTML: the words the server marked with <em> are drawn in the
     * highlight colour; other HTML in the text (e.g. <br>, <font>) keeps its meaning.
     */
    @JvmStatic
    fun searchResultHtmlShow(content: String?): Spanned = searchResultHtmlShow("", content, "")

    /**
     * Same as [searchResultHtmlShow] with plain prefix and suffix text around the hit.
     */
    @JvmStatic
    fun searchResultHtmlShow(prefix: String?, content: String?, suffix: String?): Spanned {
        val highlighted = (content ?: "")
            .replace("<$HIT_TAG>", "<font color='$HIGHLIGHT_COLOR'>")
            .replace("</$HIT_TAG>", "</font>")
        return fromHtml(TextUtils.htmlEncode(prefix ?: "") + highlighted + TextUtils.htmlEncode(suffix ?: ""))
    }

    /**
     * "No results for “key”" with the key in the highlight colour.
     */
    @JvmStatic
    fun searchNoResultHtmlShow(key: String?): Spanned =
        fromHtml("没有找到“<font color='$HIGHLIGHT_COLOR'>${TextUtils.htmlEncode(key ?: "")}</font>”相关结果")

    @Suppress("DEPRECATION")
    private fun fromHtml(html: String): Spanned = Html.fromHtml(html)

    /**
     * Host of the URL, or "" when there is none.
     */
    @JvmStatic
    fun getDomain(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return Uri.parse(url).host ?: ""
    }

    /**
     * True for web addresses, with or without a scheme ("www.a.com/x"), false for local paths.
     */
    @JvmStatic
    fun isURL(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return Patterns.WEB_URL.matcher(text.trim()).matches()
    }

    /**
     * Adds "http://" to an address without a scheme.
     */
    @JvmStatic
    fun formatUrlScheme(url: String): String = if (Uri.parse(url).scheme != null) url else "http://$url"

    /**
     * Keeps only the letters and digits of a name (drops emoji, symbols and spaces).
     */
    @JvmStatic
    fun extractAndMerge(text: String?): String? {
        if (text == null) return null
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            if (Character.isLetterOrDigit(cp)) sb.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        return sb.toString()
    }

    /**
     * A team's server extension (a JSON object) as a map; null when it is empty or not JSON.
     * Nested objects stay JSON objects, so their toString() is their JSON text.
     */
    @JvmStatic
    fun getExtension(extension: String?): HashMap<String, Any>? {
        if (extension.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(extension)
            val map = HashMap<String, Any>()
            json.keys().forEach { key -> map[key] = json.get(key) }
            map
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /**
     * AI note pages have "ainote" in their path.
     */
    @JvmStatic
    fun isAINote(url: String?): Boolean = Uri.parse(url ?: "").path?.contains("ainote", true) == true

    /**
     * Anniversary pages have "anniversary" in their path.
     */
    @JvmStatic
    fun isAnniversary(url: String?): Boolean = Uri.parse(url ?: "").path?.contains("anniversary", true) == true

    /**
     * The page hides the close button when its URL says hideClose=1 (or true).
     */
    @JvmStatic
    fun hideClose(url: String?): Boolean = queryFlag(url, "hideClose")

    /**
     * The page is shared as a screenshot when its URL says shareImage=1 (or true).
     */
    @JvmStatic
    fun shareImage(url: String?): Boolean = queryFlag(url, "shareImage")

    /**
     * A screenshot of the page may be saved to the gallery for the same pages that share one.
     */
    @JvmStatic
    fun canSaveScreenCaptureToGallery(url: String?): Boolean = shareImage(url)

    /**
     * Back closes the page at once when its URL says closeFromLingxi=1 (or true).
     */
    @JvmStatic
    fun closeFromLingxi(url: String?): Boolean = queryFlag(url, "closeFromLingxi")

    /**
     * The page may be zoomed when its URL says needScale=1 (or true).
     */
    @JvmStatic
    fun needScale(url: String?): Boolean = queryFlag(url, "needScale")

    /**
     * Web pages may be shared to WeChat unless their URL says allowShareToWeChat=0 (or false).
     */
    @JvmStatic
    fun allowShareToWeChat(url: String?): Boolean {
        if (url.isNullOrEmpty() || !url.startsWith("http")) return false
        val value = queryValue(url, "allowShareToWeChat") ?: return true
        return value != "0" && !value.equals("false", true)
    }

    private fun queryValue(url: String?, key: String): String? = try {
        Uri.parse(url ?: "").getQueryParameter(key)
    } catch (e: UnsupportedOperationException) {
        null // not a hierarchical URI (e.g. "mailto:")
    }

    private fun queryFlag(url: String?, key: String): Boolean {
        val value = queryValue(url, key) ?: return false
        return value == "1" || value.equals("true", true)
    }
}
