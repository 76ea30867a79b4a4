/*
 * Decides whether messages may be forwarded into a session based on file-size limits, and exposes
 * the limit value from RockUtils.
 */
package com.netease.nim.uikit.business.session.helper

import android.app.Activity
import android.content.Context

import com.ixtavan.tata.common.utils.RockUtils
import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlin.jvm.JvmStatic

object FileSizeLimitHelper {

    /**
     * 判断能否转发
     * 只处理全员群下的转发
     * @return 转发结果，符合文件大小限制则能转发，否则不能
     */
    @JvmStatic
    fun canForward(context: Context, toSessionId: String, selectMessageList: ArrayList<IMMessage>?): Boolean {
        // Only all-members teams are checked; any other target session always allows forwarding.
        if (!MessageHelper.isAllMembersTeam(toSessionId)) {
            return true
        }
        //是否超出限制
        if (selectMessageList != null && selectMessageList.size > 0) {
            // A null or empty list is allowed. Otherwise the first message that exceeds the limit
            // stops the loop and returns false. context is cast to Activity, so a non-Activity
            // context throws ClassCastException.
            for (message in selectMessageList) {
                val exceedLimit = MessageHelper.checkFileIMMessageSizeLimit(context as Activity, message,
                        true, toSessionId)
                if (exceedLimit) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取文件大小限制
     * @param: sessionId：会话id
     */
    @JvmStatic
    fun getFileSizeLimit(sessionId: String): Long {
        return RockUtils.getLimitFileSize()
    }
}
