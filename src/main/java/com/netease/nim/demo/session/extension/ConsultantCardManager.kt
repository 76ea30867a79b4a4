/*
 * Keeps a thread-safe in-memory cache of consultant card data keyed by session ID and fills it
 * from two GET requests. fetchCardData first reads an offline flag from shared preferences, then
 * requests the card for a user and stores the parsed content under the session.
 * getConsultantServiceDuration and getConsultantScore read that cache and fall back to zero.
 * fetchResignationRecommend converts its response field by field through mapToConsultantData and
 * hands the result to the callback without caching it.
 */
package com.netease.nim.demo.session.extension

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.config.AppConfig
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局维护会话ID->顾问卡片数据的映射，并支持网络拉取。
 */
private const val VOICE_ROOM_USER_OFFLINE_KEY = "VOICE_ROOM_USER_OFFLINE"

object ConsultantCardManager {
    /**
     * Entries are only added or replaced per session, and the whole map is cleared when
     * fetchCardData sees the offline flag.
     */
    private val cardDataMap = ConcurrentHashMap<String, ConsultantCardAttachment.Data>()
    private const val RESIGNATION_RECOMMEND_PATH = "/tata-master/resignation/counselor/recommend"

    /**
     * Returns null until setCardData or a successful fetchCardData has stored a card for the
     * session, and again after an offline clear.
     */
    fun getCardData(sessionId: String): ConsultantCardAttachment.Data? {
        return cardDataMap[sessionId]
    }

    @JvmStatic
    fun getConsultantServiceDuration(sessionId: String): Int {
        // With no cached card the result is 0, so callers cannot tell a missing card from a zero
        // duration.
        val data = cardDataMap[sessionId]
        return data?.linkSeconds ?: 0
    }

    @JvmStatic
    fun getConsultantScore(sessionId: String): Double {
        val data = cardDataMap[sessionId]
        // Same fallback as the duration getter: 0.0 when no card is cached.
        return data?.score ?: 0.0
    }

    fun setCardData(sessionId: String, data: ConsultantCardAttachment.Data) {
        cardDataMap[sessionId] = data
    }

    /**
     * The callback gets true only when the content field parsed and was cached. Offline state, a
     * request error, a null response, non-Map content or a parse exception all give false.
     */
    fun fetchCardData(userId: String, sessionId: String, callback: (Boolean) -> Unit) {
        // 防御性检查：如果用户已离线，不进行网络请求，也不更新缓存
        var isOffline = false
        try {
            val application = AppConfig.getApplication()
            val sp = application.getSharedPreferences("sp_default", Context.MODE_PRIVATE)
            // Only the exact string "true" counts as offline; a missing key reads as "" and the
            // request proceeds.
            isOffline = sp.getString(VOICE_ROOM_USER_OFFLINE_KEY, "") == "true"
        } catch (e: Exception) {
            // 如果读取失败，不阻塞请求
        }
        
        // The clear below drops cards for every session, not only sessionId, so getCardData
        // returns null everywhere until cards are fetched again.
        if (isOffline) {
            // 用户已离线，清空缓存数据，不进行网络请求，不更新缓存
            cardDataMap.clear()
            callback(false)
            return
        }
        
        val params = HashMap<String, Any>()
        params["userId"] = userId
        TaTaRNUtils.reqNetworkNew(
            "/tata-master/counselor/im-card",
            "GET",
            HashMap(),
            params
        ) { error, response ->
            Log.e("ConsultantCardManager", "fetchCardData error=$error, response keys=${response?.keys}")
            Log.e("ConsultantCardManager", "fetchCardData response[content] class=${response?.get("content")?.javaClass?.simpleName}, value=${response?.get("content")}")
            
            if (error == null && response != null) {
                try {
                    // Content must already be a Map here; a JSON string content, which
                    // fetchResignationRecommend accepts, ends in callback(false).
                    val contentMap = response["content"] as? Map<*, *>
                    if (contentMap != null) {
                        // 使用 FastJSON 将 Map 转换为 JSON 字符串，然后用 Gson 解析
                        val contentJson = JSON.toJSONString(contentMap)
                        // Gson binds fields by its own type rules rather than the str/int/dbl
                        // helpers, so a value it cannot convert throws and ends in
                        // callback(false).
                        val data = Gson().fromJson(contentJson, ConsultantCardAttachment.Data::class.java)
                        // Replaces any card cached earlier for this session.
                        setCardData(sessionId, data)
                        callback(true)
                    } else {
                        callback(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback(false)
                }
            } else {
                callback(false)
            }
        }
    }

    /** 从 Map 安全取字符串（忽略可选/类型不匹配） */
    private fun Map<*, *>.str(key: String): String = this[key]?.toString() ?: ""

    /** 从 Map 安全取 Int（JSON 数字常为 Double，优先按数字解析再转为 Int） */
    private fun Map<*, *>.int(key: String): Int {
        val v = this[key] ?: return 0
        return (v.toString().toDoubleOrNull()?.toInt()) ?: 0
    }

    /** 从 Map 安全取 Double（与 int 相同的解析方式） */
    private fun Map<*, *>.dbl(key: String): Double {
        val v = this[key] ?: return 0.0
        // Both 4.8 and "4.8" give 4.8; anything unparsable gives 0.0.
        return v.toString().toDoubleOrNull() ?: 0.0
    }

    /** 从 Map 安全取 List<String>（非 List 视为空列表） */
    private fun Map<*, *>.strList(key: String): List<String> =
        (this[key] as? List<*>)?.map { it.toString() } ?: emptyList()

    /**
     * 按字段名手动变换：Map -> 顾问名片 Data。
     * 全部通过 Map 键与安全类型转换完成。
     */
    fun mapToConsultantData(map: Map<*, *>): ConsultantCardAttachment.Data {
        // Every missing key falls back to "", 0, 0.0 or an empty list through the helpers, so this
        // never fails on absent fields. List elements pass through toString.
        return ConsultantCardAttachment.Data(
            avatar = map.str("avatar"),
            nickname = map.str("nickname"),
            counselorLevelType = map.int("counselorLevelType"),
            counselorLevelName = map.str("counselorLevelName"),
            levelIcon = map.str("levelIcon"),
            levelNamePic = map.str("levelNamePic"),
            levelNameCounselorPic = map.str("levelNameCounselorPic"),
            skills = map.strList("skills"),
            fields = map.strList("fields"),
            durationEmployment = map.int("durationEmployment"),
            mbti = map.str("mbti"),
            mockServiceDuration = map.int("mockServiceDuration"),
            gender = map.int("gender"),
            constellation = map.str("constellation"),
            score = map.dbl("score"),
            fansNum = map.int("fansNum"),
            linkSeconds = map.int("linkSeconds"),
            linkTimes = map.int("linkTimes"),
            resignationContent = map.str("resignationContent"),
            counselorUserId = map.str("counselorUserId"),
        )
    }

    /**
     * 离职提醒顾问推荐接口：GET /tata-master/resignation/counselor/recommend
     * 无请求参数。content 为 Map（或 JSON 字符串），用 mapToConsultantData 按字段名变换为卡片 Data。
     */
    fun fetchResignationRecommend(sessionId: String, callback: (ConsultantCardAttachment.Data?) -> Unit) {
        val params = HashMap<String, Any>()
        TaTaRNUtils.reqNetworkNew(
            RESIGNATION_RECOMMEND_PATH,
            "GET",
            HashMap(),
            params
        ) { error, response ->
            Log.e("ConsultantCardManager", "fetchResignationRecommend error=$error, response keys=${response?.keys}")
            Log.e("ConsultantCardManager", "fetchResignationRecommend response[content] class=${response?.get("content")?.javaClass?.simpleName}, value=${response?.get("content")}")
            // Unlike fetchCardData, a failed request reports null here, while a successful
            // response with unusable content reports a default Data.
            if (error != null || response == null) {
                callback(null)
                return@reqNetworkNew
            }
            try {
                val content = response["content"]
                // Gson parses a string into a Map whose numbers are Doubles, which int() then
                // truncates; any other content type gives null.
                val contentMap = if (content is Map<*, *>) content else if (content is String) Gson().fromJson(content, Map::class.java) else null
                Log.e("ConsultantCardManager", "fetchResignationRecommend contentMap=$contentMap")
                // 直接按 key 取值：有则取，无则用默认值
                val data = if (contentMap != null) mapToConsultantData(contentMap) else null
                 // 接口成功但无可用 content 时回调默认 Data
                callback(data?:ConsultantCardAttachment.Data())
            } catch (e: Exception) {
                e.printStackTrace()
                // A parse failure, such as a content string that is not a JSON object, still
                // reports a default Data rather than null.
                callback(ConsultantCardAttachment.Data())
            }
        }
    }
}
