package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * Notifier used by IMRepositoryImplV2.
 *
 * This class implements the Function1<IMSessionMessageAllDeletedListener, Unit> interface and is used for:
 * 1. Telling a listener that all messages of a session were cleared in IM module
 * 2. Passing the session id and session type to that listener
 */
internal class SessionAllDeletedNotifier(
private val sessionId: String, private val sessionType: NERoomSessionTypeEnum
) : Function1<IMSessionMessageAllDeletedListener, Unit> {

/**
 * Captures the id and type once, so one notifier can be applied to every registered listener in
 * turn.
 */
override fun invoke(listener: IMSessionMessageAllDeletedListener) {
    listener.onSessionMessageAllDeleted(sessionId, sessionType)
}
}
