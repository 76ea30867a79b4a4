/*
 * Keeps how many messages the current chat partner can still be sent, split into a free count and
 * a paid count, with a per-account cache. reset switches the account, restores its cached counts
 * or the defaults, and asks the server for fresh values. The server reply, only requested when
 * DefaultUtils.isStu() holds, updates the cache and, if the account is still current, the live
 * counts, and posts a MessageSendEvent. submitSendCount uses up the paid count before the free one
 * and posts the new counts.
 */
package com.netease.nim.uikit.business.session.module.input

import android.text.TextUtils
import com.ixtavan.tata.common.event.MessageSendEvent
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.blankj.utilcode.util.GsonUtils
import com.netease.nim.uikit.api.NimUIKit
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import utils.DefaultUtils

object SendCountManager {


    private var remainPayCount = 0
    val count: Int
        get() = canSendCount
    val payCount: Int
        get() = remainPayCount
    /**
     * True for teachers, when either this account or the other side passes DefaultUtils.isKeFu, or
     * when either count is above zero.
     */
    fun canSend(account: String): Boolean {
        return DefaultUtils.isTeacher() || DefaultUtils.isKeFu(account) || DefaultUtils.isKeFu(
            NimUIKit.getAccount()
        ) || canSendCount > 0 || remainPayCount > 0
    }
    /**
     * Default of 5 free sends until a server reply or a cached value replaces it.
     */
    private var canSendCount = 5
    private var account: String = ""
    /**
     * Last counts known per account; concurrent maps because the network callback writes them.
     */
    private val countMap = ConcurrentHashMap<String, Int>()
    private val payCountMap = ConcurrentHashMap<String, Int>()

    /**
     * Cached counts are shown at once while query fetches new ones; an account never seen before
     * gets 5 free and 0 paid.
     */
    fun reset(account: String) {
        this.account = account
        canSendCount = countMap.getOrElse(account) {
            5
        }
        remainPayCount = payCountMap.getOrElse(account) {
            0
        }
        query(account)
    }

    fun query(){
        query(account)
    }

    fun query(account: String) {
        handleNetworkRequest("/tata-im/messages/remain/count", account)
    }

    fun handleNetworkRequest(url: String, account: String) {
        // Not a student: no request is sent and the counts stay as they are.
        if(DefaultUtils.isStu()){
            TaTaRNUtils.reqNetwork(url, params = mapOf("otherUserId" to account)) { error, body ->
                if (error == null) {
                    try {
                        val remainCanSendData = GsonUtils.getGson().fromJson(body, CanSendData::class.java)
                        val remainCount = remainCanSendData.remainCount
                        val remainPayCount =
                            remainCanSendData.remainPayCount
                        countMap[account] = remainCount
                        payCountMap[account] = remainPayCount
                        // The reply can arrive after reset has moved to another account; then only
                        // the cache is updated and no event is posted.
                        if (TextUtils.equals(account, SendCountManager.account)) {
                            canSendCount = remainCount
                            SendCountManager.remainPayCount = remainPayCount
                            EventBus.getDefault().post(
                                MessageSendEvent(
                                    account,
                                    remainCount,
                                    remainPayCount
                                )
                            )
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    /**
     * With 1 paid and 5 free, the first call gives 0 paid and 5 free, the next gives 0 and 4; at 0
     * and 0 nothing changes but the event is still posted.
     */
    fun submitSendCount(account: String) {
        if (DefaultUtils.isStu() && account == this.account) {
            if (remainPayCount > 0) {
                remainPayCount--
            } else if (canSendCount > 0) {
                canSendCount--
            }
            EventBus.getDefault().post(MessageSendEvent(account, canSendCount, remainPayCount))
        }
    }
}
