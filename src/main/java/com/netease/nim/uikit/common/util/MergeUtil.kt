/*
 * Reconciles a locally held list of sticker emoji counts with a list from the server and returns
 * one entry per emoji id. Local entries come first, in their original order, followed by
 * server-only entries. Callers reach the logic through a lazily created shared instance.
 */
package com.netease.nim.uikit.common.util

import com.netease.nim.uikit.business.session.quickcomment.data.AllMemberEmoji
import kotlin.jvm.JvmStatic
import kotlin.math.max
import silent_reply.SilentReplyResponse

class MergeUtil {
    companion object {
        const val TAG = "MergeUtil"

        /**
         * 单例对象，线程安全
         */
        @get:JvmName("instance")
        private val instance: MergeUtil by lazy {
            MergeUtil()
        }

        /**
         * 单例获取函数
         * @return MergeUtil
         */
        @JvmStatic
        fun getInstance(): MergeUtil {
            return instance
        }
    }

    /**
     * 对贴纸表情的列表进行整理合并
     * @param server 服务拿到的列表
     * @param local  本地已有列表
     */
    fun merge(server: List<SilentReplyResponse.EmojiInfo>, local: List<AllMemberEmoji>): List<AllMemberEmoji> {
        // Keyed by emojiId; if the server list repeats an id, associateBy keeps the last entry.
        val serverMap = server.associateBy { it.emojiId }
        val resultMap = LinkedHashMap<String, AllMemberEmoji>() // 保持插入顺序

        local.forEach { localItem ->
            val serverEmoji = serverMap[localItem.emojiId]
            // Example: local a (count 3, isReply 1) with server a (count 0) gives 1, so an emoji
            // the user replied with does not drop to zero. Server a (count -2) with isReply 0
            // gives 0, and no server entry at all keeps the local 3.
            val newCount = when {
                serverEmoji != null && serverEmoji.count > 0 -> serverEmoji.count
                serverEmoji != null && serverEmoji.count <= 0 && localItem.isReply == 1 -> 1
                serverEmoji != null -> 0
                else -> localItem.count
            }
            // If a local id repeats, the later item replaces the value but the id keeps its first
            // position.
            resultMap[localItem.emojiId] = AllMemberEmoji(localItem.emojiId, newCount, localItem.isReply)
        }

        // 添加服务端有但本地没有的项
        server.forEach { info ->
            if (info.emojiId !in resultMap) {
                // Server-only entries get isReply 0 and a count clamped at zero, so -1 becomes 0.
                resultMap[info.emojiId] = AllMemberEmoji(info.emojiId, max(info.count, 0), 0)
            }
        }

        return resultMap.values.toList()
    }
}
