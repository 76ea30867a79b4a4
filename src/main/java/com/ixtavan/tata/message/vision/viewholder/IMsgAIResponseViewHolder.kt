/*
 * Adds callbacks for a tapped card and for a tapped extended-content entry, given by index, to the
 * basic action handling.
 */
package com.ixtavan.tata.message.vision.viewholder

import com.netease.nim.demo.session.extension.Card

interface IMsgAIResponseViewHolder : IMsgAIViewHolder {
    /**
     * 处理卡片点击
     */
    fun handleCardClick(url: String, card: Card)

    /**
     * 处理扩展内容点击
     */
    fun handleExtContentClick(url: String, index: Int)
}
