package com.netease.nim.demo.team.receipt

import com.netease.nimlib.sdk.msg.model.IMMessage
import java.util.concurrent.ConcurrentHashMap

/**
 * The messages of each receipt-save request, by the request's sequence, so a reply can be matched to them.
 */
class TeamReceiptRequestCache private constructor() {

    private val cache = ConcurrentHashMap<String, List<IMMessage>>()

    fun addToCache(seq: String, messageList: List<IMMessage>) {
        cache[seq] = messageList
    }

    companion object {
        val instance: TeamReceiptRequestCache by lazy { TeamReceiptRequestCache() }
    }
}
