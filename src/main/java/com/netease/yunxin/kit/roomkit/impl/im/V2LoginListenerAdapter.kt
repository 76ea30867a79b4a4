package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginDetailListener
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginClientChange
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail
import com.netease.nimlib.sdk.v2.auth.model.V2NIMLoginClient
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Implementation of V2NIMLoginListener and V2NIMLoginDetailListener.
 *
 * This class is used for:
 * 1. Listening for events related to user login and connection in IM module
 * 2. Logging these events; subclasses may override the callbacks
 */
open class V2LoginListenerAdapter : V2NIMLoginListener,
    V2NIMLoginDetailListener {

    /**
     * Called when the login status of the current account changes
     *
     * @param status Login status which is returned by the user login SDK
     */
    override fun onLoginStatus(status: V2NIMLoginStatus?) {
        // The status is logged even when it is null, unlike the error callbacks below.
        printLog("onLoginStatus: status=$status")
    }

    /**
     * Callback for login failure
     * @param error The information about the error returned when login failed, including the error code and error message, nullable
     */
    override fun onLoginFailed(error: V2NIMError?) {
        // A null error produces no log line at all, so a failure without details is silent.
        error?.let {
            printLog("onLoginFailed: code=${error.code}, desc=${error.desc}")
        }
    }

    /**
     * Notification that the Client is forcibly disconnected from the server
     *
     * @param detail Details of Kick offline
     */
    override fun onKickedOffline(detail: V2NIMKickedOfflineDetail?) {
        // Nothing is logged when no detail is passed. The fields are read into locals only to
        // build the message.
        detail?.let {
            val reason = it.reason
            val reasonDesc = it.reasonDesc
            val clientType = it.clientType
            printLog("onKickedOffline: reason=$reason, desc=$reasonDesc, clientType=$clientType")
        }
    }

    /**
     * Multi-terminal login status change notification
     * @param change Change type
     * @param clients List of currently logged in clients
     */
    override fun onLoginClientChanged(change: V2NIMLoginClientChange?, clients: List<V2NIMLoginClient>?) {
        // Logging depends on the change type. With a null change, the client list is not logged
        // even if it is present.
        change?.let {
            // Each client is rendered as type-os and joined with ", ". A null list logs as "null".
            val clientDesc = clients?.joinToString { "${it.type}-${it.os}" }
            printLog("onLoginClientChanged: change=$change, clients=$clientDesc")
        }
    }

    /**
     * Connection status
     *
     * @param status Connection status
     */
    override fun onConnectStatus(status: V2NIMConnectStatus?) {
        printLog("onConnectStatus: status=$status")
    }

    /**
     * Called when the connection is disconnected
     *
     * @param error V2NIMError? Reason of the disconnection
     */
    override fun onDisconnected(error: V2NIMError?) {
        // Same null rule as onLoginFailed: a disconnect without an error object leaves no log.
        error?.let {
            printLog("onDisconnected: code=${error.code}, desc=${error.desc}")
        }
    }

    /**
     * Connection failure on this end
     * @param error V2NIMError? Reason of the failure
     */
    override fun onConnectFailed(error: V2NIMError?) {
        error?.let {
            printLog("onConnectFailed: code=${error.code}, desc=${error.desc}")
        }
    }

    /**
     * Data synchronization status changes, such as logon synchronization
     *
     * @param type Data synchronization type
     * @param state Data synchronization State
     * @param error Error of the synchronization, nullable
     */
    override fun onDataSync(type: V2NIMDataSyncType?, state: V2NIMDataSyncState?, error: V2NIMError?) {
    }

    /**
     * Every callback logs at info level under the fixed IMRepositoryImplV2 tag, not this class's
     * name.
     */
    private fun printLog(message: String) {
        RoomLog.i("IMRepositoryImplV2", message)
    }
}
