/*
 * Shows a list of external links as single-line, pill-shaped labels that wrap across rows in a
 * flexbox. setExtLinks reuses the existing child TextViews, adding new ones when there are too few
 * and hiding surplus ones. It then binds each link through setLink, which colors the title part
 * and routes taps to the enclosing AI-response view holder. Because child views carry over between
 * calls, every child that gets bound must be made visible again.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionUtils
import com.ixtavan.tata.message.vision.viewholder.IMsgAIResponseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.netease.nim.demo.session.extension.ExternalLink

class ExtLinksLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FlexboxLayout(context, attrs, defStyle) {

    /**
     * Appends one blank label with 12sp text, 24dp height and 12dp side padding; its 12dp top and
     * 8dp end margins space the labels within and across flex rows.
     */
    private fun addExtLinks() {
        val tv = TextView(context)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        tv.maxLines = 1
        tv.setBackgroundResource(R.drawable.message_vision_btn_bg_12)
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(24f))
        tv.gravity = Gravity.CENTER
        tv.setPadding(dp2px(12f), 0, dp2px(12f), 0)
        tv.setTextColor(resources.getColor(R.color.color_6D6E7B))
        params.setMargins(0, dp2px(12f), dp2px(8f), 0)
        addView(tv, params)
    }

    fun setExtLinks(externalLinks: List<ExternalLink>) {
        if (externalLinks.isEmpty()) {
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
        }

        // Difference between links needed and children present. For example, 2 children and 4
        // links gives 2, so two labels are added; 5 children and 3 links gives -2, so the loop
        // hides children 4 and 3.
        val chazhi: Int = externalLinks.size - childCount
        if (chazhi > 0) { //还不够
            for (i in 0 until chazhi) { //需要补的数量
                addExtLinks()
            }
        } else if (chazhi < 0) { //多了
            for (i in childCount - 1 downTo childCount + chazhi) { //超出最多
                getChildAt(i).visibility = GONE
            }
        }

        for (i in externalLinks.indices) {
            setLink(getChildAt(i) as TextView, externalLinks[i])
        }
    }

    private fun setLink(textView: TextView, extLink: ExternalLink) {
        // The leading text keeps the label's default color, and only the appended title, from the
        // text's length to the end, gets the highlight span.
        val ssb = SpannableString(extLink.text + extLink.title)
        ssb.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_FF6C00)),
            extLink.text.length,
            ssb.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        textView.visibility = VISIBLE
        textView.text = ssb
        textView.setOnFastClickListener({
            Blog.d("VISION_TAG", "ExtLinks: ${VisionUtils.getActionUrl(extLink)}")
            // The tap is passed with the link's action URL to the nearest enclosing
            // IMsgAIResponseViewHolder; if none is found, nothing happens.
            val viewHolder = VisionUtils.findViewHolder(this@ExtLinksLayout, IMsgAIResponseViewHolder::class.java)
            viewHolder?.doAction(VisionUtils.getActionUrl(extLink))
        })
    }

}
