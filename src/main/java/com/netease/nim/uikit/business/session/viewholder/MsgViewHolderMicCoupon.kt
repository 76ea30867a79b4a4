/*
 * Renders a coupon card chat message from a MicCouponAttachment: three fixed text fields plus one
 * row per content item, built in code and appended to a container. inflateContentView must run
 * before bindContentView, because binding writes to the lateinit view fields it assigns. Each bind
 * clears and rebuilds the rows and replaces the card's click listener, so a recycled holder shows
 * only the current message. A tap skips customer-service and teacher users; otherwise it looks up
 * the peer by session id and, if a user id comes back, calls the "customer_server" RN entry with
 * the card's rightType.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.extension.MicCouponAttachment
import com.netease.nim.uikit.api.NimUIKit

import utils.DefaultUtils

class MsgViewHolderMicCoupon(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    /**
     * Assigned only in inflateContentView; reading any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvMsgCardTitle: TextView
    private lateinit var tvCouponName: TextView
    private lateinit var tvPriceText: TextView
    private lateinit var llContentList: LinearLayout
    private lateinit var llCouponExchangeCard: LinearLayout

    override fun getContentResId() = R.layout.nim_message_item_mic_coupon

    override fun inflateContentView() {
        tvMsgCardTitle = findViewById(R.id.tv_msg_card_title)
        tvCouponName = findViewById(R.id.tv_coupon_name)
        tvPriceText = findViewById(R.id.tv_price_text)
        llContentList = findViewById(R.id.ll_content_list)
        llCouponExchangeCard = findViewById(R.id.ll_mic_coupon_card)
    }

    override fun bindContentView() {
        try {
            // A different attachment type fails this cast and ends up in the catch, leaving the
            // previous message's texts, rows and listener in place.
            val attachment = message.attachment as MicCouponAttachment
            val data = attachment.data

            // 绑定标题文本到 tv_msg_card_title
            tvMsgCardTitle.text = data.title

            // 绑定文案1到 tv_coupon_name
            tvCouponName.text = data.couponName

            // 绑定文案2到 tv_price_text
            tvPriceText.text = data.priceText

            // 动态添加 content_list 到 ll_content_list
            llContentList.removeAllViews()
            
            // Rows are appended in list order after the container was cleared, so an empty list
            // leaves the card with no rows.
            for (contentItem in data.contentList) {
                addContentItem(contentItem)
            }

            // 设置整个卡片点击事件
            llCouponExchangeCard.setOnClickListener {
                // Captures this bind's data, so a rebind with another message replaces both the
                // listener and the rightType it sends.
                handleCardClick(data)
            }

            // Lets long presses on the card reach the base holder's message handling, since the
            // card's own click listener would otherwise consume touches.
            bindMessageLongClick(llCouponExchangeCard)
        } catch (e: Exception) {
            Blog.e("MsgViewHolderMicCoupon", "bindContentView error: ${e.message}")
        }
    }

    /**
     * Each row is title, optional icon, then content in one horizontal line; fresh views are
     * created on every call, so no icon state carries over between messages.
     */
    private fun addContentItem(contentItem: MicCouponAttachment.ContentItem) {
        // 创建内容项容器
        val itemLayout = LinearLayout(llContentList.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
            setPadding(0, 0, 0, 0)
        }

        // 创建标题文本
        val titleView = TextView(llContentList.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dp2px(12f)
            }
            setTextColor(0x66000000.toInt())
            textSize = 14f
        }

        // 创建图标
        val iconView = ImageView(llContentList.context).apply {
            layoutParams = LinearLayout.LayoutParams(dp2px(16f), dp2px(16f)).apply {
                setMargins(0, dp2px(3f), dp2px(4f), 0)
            }
            // Hidden by default so a row without an icon takes no space for it.
            visibility = View.GONE
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        // 创建内容文本
        val contentView = TextView(llContentList.context).apply {
            // Zero width with weight 1 gives the content all space left after title and icon, so
            // long text wraps instead of pushing the row wider.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
            setTextColor(0x66000000.toInt())
            textSize = 14f
            setLineSpacing(dp2px(4f).toFloat(), 1.0f)
            setTypeface(null, Typeface.NORMAL)
            maxLines = Integer.MAX_VALUE
            ellipsize = null // 不使用省略号
        }

        // 设置内容
        titleView.text = contentItem.title
        contentView.text = contentItem.content

        // 处理图标
        val icon = contentItem.icon
        // Null or empty icon keeps the view GONE and skips the Glide load.
        if (!icon.isNullOrEmpty()) {
            iconView.visibility = View.VISIBLE
            // 使用 Glide 加载图标
            Glide.with(llContentList.context)
                .load(contentItem.icon)
                .into(iconView)
        }

        // 组装视图
        itemLayout.addView(titleView)
        itemLayout.addView(iconView)
        itemLayout.addView(contentView)
        llContentList.addView(itemLayout)
    }

    private fun dpToPx(dp: Int): Int {
        val density = llContentList.context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    private fun handleCardClick(data: MicCouponAttachment.Data) {
        try {
            // 判断当前用户身份
            if (DefaultUtils.isKeFu(null) || DefaultUtils.isTeacher()) {
                return
            }
            
            // 获取对方用户信息
            (NimUIKit.getUserInfoProvider() as com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider)
                .getUserInfo(message.sessionId) { isSuccess, bean, errorCode ->
                    if (bean != null && !TextUtils.isEmpty(bean.userId)) {

                        // 跳转到兑换卡购买页面
                        val params: MutableMap<String, Any> = HashMap()
                        // Both keys are read on the RN side; rightType comes straight from the
                        // attachment data.
                        params["click"] = "micCouponBuy"
                        params["rightType"] = data.rightType
                        TaTaRNUtils.callRn("customer_server", params)
                    }
                }

        } catch (e: Exception) {
            // Failures before the async lookup, such as the provider cast, are only logged and the
            // tap does nothing.
            Blog.e("MsgViewHolderMicCoupon", "handleCardClick error: ${e.message}")
        }
    }

}
