/*
 * Turns a JSON array of AiMessage into RecentContact entries, dropping hidden ones and applying
 * each entry's top flag through SessionConfigHelper before returning.
 */
@file:JvmName("AiRecentContactKt")

package com.ixtavan.tata.message.utils

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.msg.model.RecentContact

const val LocalRecentContact = "LocalRecentContact"

fun parseAiMsg(content: String): List<RecentContact> {
    try {
        val aiMessages = GsonUtils.fromJson<List<AiMessage>>(
            content,
            object : TypeToken<List<AiMessage>>() {}.type
        )
        val shownMessages = aiMessages.filter { it.isHidden == 0 }

        return shownMessages.map { item ->
            AiRecentContact(item).apply {
                SessionConfigHelper.fetchSessionTopLocal(item.isTop, this)
            }
        }

    } catch (exp: Exception) {
        // Any parse or mapping exception yields an empty list instead of propagating.
        return emptyList()
    }
}
