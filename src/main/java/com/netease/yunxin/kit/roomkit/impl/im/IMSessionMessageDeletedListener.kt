package com.netease.yunxin.kit.roomkit.impl.im

/**
 * A lambda can be registered here. SessionMessageDeletedNotifier delivers each deleted message to
 * it.
 */
fun interface IMSessionMessageDeletedListener {

    /**
     * Called when a session message is deleted
     * @param message The deleted message
     */
    fun onSessionMessageDeleted(
        message: IMCustomSessionMessage
    )
}
