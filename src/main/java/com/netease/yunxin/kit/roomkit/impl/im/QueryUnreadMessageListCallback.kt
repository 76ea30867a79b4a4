/*
 * Turns an unread-count lookup into a message list. A positive count leads to a history request
 * for that session, and the same callback receives the messages. A zero or missing count returns
 * an empty list at once. Errors go straight to the caller.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

class QueryUnreadMessageListCallback internal constructor(
private val callback: NECallback<List<NERoomSessionMessage>>,
private val repository: IMRepositoryImplV2,
private val sessionId: String,
private val sessionType: NERoomSessionTypeEnum) : FetchCallback<Int>{
  override fun onError(errorCode: Int, errorMsg: String?) {
    CallbackExt.onResult(callback, errorCode, errorMsg)
  }

  override fun onSuccess(count: Int?) {
    // A null count is treated as zero, so it returns an empty list and makes no request.
    val unreadCount = count ?: 0
    if (unreadCount > 0) {
      // The request passes the unread count with forward order. For example, a count of 5 asks for
      // the 5 unread messages.
      val param = NERoomGetSessionMessagesHistoryParam(
        sessionId,
        sessionType,
        0,
        0,
        unreadCount,
        NEMessageSearchOrder.FORWARD
      )
      repository.getSessionMessagesHistory(param, callback)
    }else {
      // This path never queries the history, so the caller gets code 0 and an empty list.
      callback.onResult(0, "Success", listOf())
    }
  }
}
