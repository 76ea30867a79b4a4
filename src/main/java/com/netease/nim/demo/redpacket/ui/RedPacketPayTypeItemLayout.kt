/*
 * Row for one pay type. It inflates its own layout into this LinearLayout and fills the icon,
 * title and subtitle from XML attributes. The item_checked attribute sets only the starting
 * selected state. After that the pay dialog drives the row through isSelected and isEnabled,
 * replacing the subtitle text when it needs to.
 */
package com.netease.nim.demo.redpacket.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.tata.message.R

class RedPacketPayTypeItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attrs, defStyleAttrs) {

    private var title: String? = null
    private var subTitle: String? = null
    private var checked: Boolean = false
    private var icon: Drawable? = null

    init {
        // The attributes must be read before initView, which uses them, and recycle returns the
        // TypedArray once they are copied into fields.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPacketPayTypeItemLayout)
        icon = typedArray.getDrawable(R.styleable.RedPacketPayTypeItemLayout_item_icon)
        title = typedArray.getString(R.styleable.RedPacketPayTypeItemLayout_item_title)
        subTitle = typedArray.getString(R.styleable.RedPacketPayTypeItemLayout_item_subtitle)
        checked = typedArray.getBoolean(R.styleable.RedPacketPayTypeItemLayout_item_checked, false)
        typedArray.recycle()

        initView(context)
    }

    /**
     * Only passes the value on to LinearLayout, which does not pass it to the child views.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    /**
     * The checked state shows as the row's selected state, which the dialog moves between its rows.
     */
    private fun initView(context: Context) {
        // With attachToRoot set to true, the inflated views become children of this row, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.message_red_packet_pay_type_item, this, true)
        findViewById<ImageView>(R.id.payTypeIcon).setImageDrawable(icon)
        findViewById<TextView>(R.id.payTypeTitle).text = title
        findViewById<TextView>(R.id.payTypeSubTitle).text = subTitle
        isSelected = checked
    }
}
