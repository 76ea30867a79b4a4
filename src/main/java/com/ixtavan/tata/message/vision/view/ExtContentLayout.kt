/*
 * Shows an ExtContent block as a title row followed by tappable link rows. The title ULTextView is
 * created and added as child 0 at construction. setExtContent then grows or hides the link
 * TextViews after the title, so link i sits at child index i + 1. A tap on a link passes its
 * action URL and its position in the list to an enclosing IMsgAIResponseViewHolder.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionUtils
import com.ixtavan.tata.message.vision.viewholder.IMsgAIResponseViewHolder
import com.netease.nim.demo.session.extension.ExtContent
import com.netease.nim.demo.session.extension.ExtLink

class ExtContentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val titleView = ULTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setMarker(resources.getColor(R.color.color_FF6C00))
        setPadding(0, 0, 0, dp2px(2f))
    }

    init {
        addView(titleView)
    }

    private fun addExtLinks() {
        addView(TextView(context).apply {
            setTextColor(resources.getColor(R.color.color_0090FF))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, dp2px(6f), 0, 0)
            maxLines = 1
        })
    }

    fun setExtContent(extContent: ExtContent?) {
        // With no content or no links, the whole block, title included, is hidden.
        if (extContent == null || extContent.extLinks.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        titleView.text = extContent.text
        // the first child is the title view, links follow it
        var distance = extContent.extLinks.size - childCount + 1
        if (distance > 0) {
            for (i in 0 until distance) {
                addExtLinks()
            }
        } else if (distance < 0) {
            distance = childCount + distance
            for (i in childCount - 1 downTo distance) {
                getChildAt(i).visibility = View.GONE
            }
        }
        for (i in extContent.extLinks.indices) {
            setLink((getChildAt(i + 1) as TextView), extContent.extLinks[i], i)
        }
    }

    private fun setLink(textView: TextView, extLink: ExtLink, index: Int) {
        textView.text = extLink.text
        textView.visibility = View.VISIBLE
        textView.setOnFastClickListener {
            Blog.d("VISION_TAG", "ExtContent: ${VisionUtils.getActionUrl(extLink)}")
            // The index passed is the link's position in extLinks, not its child index, which is
            // one higher.
            VisionUtils.findViewHolder(this, IMsgAIResponseViewHolder::class.java)?.handleExtContentClick(
                VisionUtils.getActionUrl(extLink), index
            )
        }
    }
}
