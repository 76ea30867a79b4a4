package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Notifier used by IMRepositoryImplV2.
 *
 * This class implements the Function1<IMSessionMessageDeletedListener, Unit> interface and is used for:
 * 1. Telling a listener that a message was deleted in IM module
 * 2. Passing the deleted message to that listener
 */
internal class SessionMessageDeletedNotifier(
    private val deleted: IMCustomSessionMessage,
) : Function1<IMSessionMessageDeletedListener, Unit> {

    /**
     * Every listener this notifier is applied to receives the same deleted message reference.
     */
    override fun invoke(listener: IMSessionMessageDeletedListener) {
        listener.onSessionMessageDeleted(deleted)
    }
}
