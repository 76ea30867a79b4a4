/*
 * Keeps a process-wide cache of membership levels keyed by user id and maps levels to avatar frame
 * images. fetchMembershipLevels posts the distinct non-empty ids to the batch level endpoint. It
 * stores each returned level after normalizing it to 0, 1 or 2, then runs the callback.
 * getMembershipLevel only reads that cache and gives 0 until a fetch has filled it.
 * resolveTataUserId turns a messaging account into a user id, first from the UI kit's cached info
 * and then from the SDK user's extension JSON.
 */
package com.netease.nim.demo.session.extension

import android.text.TextUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.blankj.utilcode.util.GsonUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object MembershipLevelHelper {

    private const val SVIP_AVATAR_FRAME_URL = "https://cdn.example/member/svip-k.png"
    private const val VIP_AVATAR_FRAME_URL = "https://cdn.example/member/vip-k.png"

    /**
     * Written from the network callback and read by the getters, and ConcurrentHashMap allows that
     * across threads. Entries are overwritten by later fetches but never removed.
     */
    private val levelCache = ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun getMembershipLevel(userId: String?): Int {
        if (TextUtils.isEmpty(userId)) {
            return 0
        }
        return levelCache[userId] ?: 0
    }

    @JvmStatic
    fun getMembershipLevelByYxAccount(yxAccount: String?): Int {
        return getMembershipLevel(resolveTataUserId(yxAccount))
    }

    @JvmStatic
    fun getAvatarFrameUrl(level: Int): String? {
        return when (level) {
            1 -> VIP_AVATAR_FRAME_URL
            2 -> SVIP_AVATAR_FRAME_URL
            else -> null
        }
    }

    @JvmStatic
    fun fetchMembershipLevel(userId: String?, onComplete: Runnable?) {
        if (TextUtils.isEmpty(userId)) {
            onComplete?.run()
            return
        }
        // The emptiness check above is what makes the non-null assertion hold.
        fetchMembershipLevels(listOf(userId!!), onComplete)
    }

    @JvmStatic
    fun fetchMembershipLevels(userIds: List<String>?, onComplete: Runnable?) {
        val ids = userIds
            ?.filterNot { TextUtils.isEmpty(it) }
            ?.distinct()
            ?: emptyList()
        if (ids.isEmpty()) {
            onComplete?.run()
            return
        }
        TaTaRNUtils.reqNetwork(
            "/tata-server/membership/level/batch",
            "post",
            mapOf("userIds" to ids)
        ) { error, response ->
            // 仅在请求无错误时解析返回的会员等级列表
            if (error == null) {
                val rawJson = response
                if (!rawJson.isNullOrEmpty()) {
                    // A malformed body is swallowed here, which leaves the cache as it was.
                    runCatching {
                        val items = GsonUtils.getGson().fromJson(rawJson, Array<MembershipLevelItem>::class.java)
                        items.forEach { item ->
                            if (!TextUtils.isEmpty(item.userId)) {
                                levelCache[item.userId] = normalizeLevel(item.membershipLevel)
                            }
                        }
                    }
                }
            }
            // Runs on every response path, including a request error or an empty body, so the
            // caller is notified either way.
            onComplete?.run()
        }
    }

    @JvmStatic
    fun resolveTataUserId(yxAccount: String?): String? {
        if (TextUtils.isEmpty(yxAccount)) {
            return null
        }
        val cachedUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(yxAccount)
        if (cachedUserInfo is SessionListBean && !TextUtils.isEmpty(cachedUserInfo.userId)) {
            return cachedUserInfo.userId
        }
        val nimUserInfo = NIMClient.getService(UserService::class.java).getUserInfo(yxAccount)
        val ext = nimUserInfo?.getExtension() ?: return null
        return try {
            val json = JSONObject(ext)
            if (json.has("userId")) json.getString("userId") else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unknown values such as 3 or -1 collapse to 0, the level that getAvatarFrameUrl maps to null.
     */
    private fun normalizeLevel(level: Int): Int {
        return when (level) {
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

}
