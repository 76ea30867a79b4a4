/*
 * Declares the message-data contract: recent contacts can be fetched as an Rx Observable or
 * through an SDK callback, and can be updated, deleted or have their history cleared. Messages can
 * also be looked up by uuid, returned directly as a list rather than as a stream.
 */
package com.ixtavan.tata.message

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

import io.reactivex.Observable

interface IMessageRepository {

    fun queryRecentContacts(): Observable<List<RecentContact>>

    fun updateRecent(recent: RecentContact)

    fun deleteRecentContact(recent: RecentContact)

    fun clearChattingHistory(recent: RecentContact)

    /**
     * The result is returned directly, so callers wait until the lookup has finished.
     */
    fun queryMessageListByUuidBlock(uuid: List<String>):List<IMMessage>

    fun queryRecentContacts(callbackWrapper: RequestCallback<List<RecentContact>>)
}
