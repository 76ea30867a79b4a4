package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * This is a functional interface, so a lambda can be registered. SessionAllDeletedNotifier invokes
 * it.
 */
fun interface IMSessionMessageAllDeletedListener {

    /**
     * The session message all deleted listener
     * @param sessionId The session id
     * @param sessionType The session type
     */
    fun onSessionMessageAllDeleted(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum
    )
}
