/*
 * Contract for view holders that forward a tapped action URL.
 */
package com.ixtavan.tata.message.vision.viewholder

interface IMsgAIViewHolder {
    /**
     * 处理点击事件
     */
    fun doAction(url: String)
}
