/*
 * Wraps a ReactiveCard in a custom attachment: fastjson maps it to and from JSON, and the digest
 * is the card's title text.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.demo.session.extension.reactive.ReactiveCard

class ReactiveCardAttachment : CustomAttachment(48) {
    var reactiveCard: ReactiveCard? = null
        private set

    override fun parseData(data: JSONObject?) {
        // Logs only while no card has been parsed yet.
        if (reactiveCard == null) {
            Blog.d("ReactiveCardManager", "$data,$this")
        }
        reactiveCard = JSON.toJavaObject(data, ReactiveCard::class.java)
    }

    override fun packData(): JSONObject? {
        val jsonObject = JSON.toJSON(reactiveCard)
        // Gives null when there is no card, since toJSON then returns no JSONObject.
        return if (jsonObject is JSONObject) jsonObject else null
    }

    override fun getDigest(): String {
        return content
    }

    /**
     * Empty when the card, its title or the title text is missing.
     */
    val content: String
        get() = reactiveCard?.title?.text ?: ""
}
