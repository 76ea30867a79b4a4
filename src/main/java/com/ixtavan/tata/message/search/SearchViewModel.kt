/*
 * Searches recent one-to-one contacts and chat messages for a keyword through NIM SDK callbacks,
 * each wrapped as an Observable. The two results are zipped into one list, with contacts first and
 * messages after, and the result is passed through ioToMain. Each branch turns SDK objects into
 * SearchResultData and marks matched text with an HTML font tag via highlightSubstring. A failed
 * or throwing request emits an empty list instead of an error, so the zip still delivers the other
 * branch's results.
 */
package com.ixtavan.tata.message.search

import androidx.lifecycle.ViewModel
import com.ixtavan.tata.library.ext.ioToMain
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MsgSearchOption
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

class SearchViewModel : ViewModel() {
    /**
     * 并行结果处理
     */
    fun getSearchObservable(keyStr: String): Observable<List<SearchResultData>> {
        //联系人并行Observable
        val searchContactsTask = getSearchContactsTask(keyStr)
        //聊天消息并行Observable
        val searchMessagesTask = getSearchMessagesTask(keyStr)
        // 合成新任务
        val observable =
            Observables.zip(searchContactsTask, searchMessagesTask) { contactsResult, messagesResult ->
                val searchAllResult = ArrayList<SearchResultData>()
                // Zip pairs the first emission of each source. Each source emits once and then
                // completes, so exactly one combined list is produced, with contacts ahead of
                // messages.
                searchAllResult.addAll(contactsResult)
                searchAllResult.addAll(messagesResult)
                searchAllResult as List<SearchResultData>
            }
        return observable.ioToMain()
    }

    /**
     * 获取”联系人“搜索结果
     */
    private fun getSearchContactsTask(key: String): Observable<List<SearchResultData>> {

        // The query starts only on subscription, and the emitter is completed from inside the SDK
        // callback rather than when this lambda returns.
        val searchContactsTask = Observable.create<List<SearchResultData>> { emitter ->
            NIMClient.getService(MsgService::class.java).queryRecentContacts()
                .setCallback(object : RequestCallback<List<RecentContact>> {
                    override fun onSuccess(recentContacts: List<RecentContact>) {
                        val contactsResultData = recentContacts.asSequence().mapNotNull {
                            // Team and other non-P2P sessions are dropped, so only one-to-one
                            // contacts can match.
                            if (it.sessionType != SessionTypeEnum.P2P) {
                                return@mapNotNull null
                            }
                            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(
                                it.contactId
                            )
                            // This is a case-sensitive substring test on the display name. A
                            // contact whose user info the provider cannot return is dropped, not
                            // shown unnamed.
                            if (userInfo != null && userInfo.name.contains(key)) {
                                SearchResultData(
                                    sessionId = userInfo.account,
                                    name = highlightSubstring(userInfo.name, key),
                                    avatar = userInfo.avatar
                                )
                            } else {
                                null
                            }
                        }.toList()
                        emitter?.onNext(contactsResultData)
                        emitter?.onComplete()
                    }

                    // Both failure paths emit an empty list and complete, so zip never receives
                    // onError and the combined list simply lacks contacts.
                    override fun onFailed(code: Int) {
                        emitter?.onNext(emptyList())
                        emitter?.onComplete()
                    }

                    override fun onException(exception: Throwable) {
                        emitter?.onNext(emptyList())
                        emitter?.onComplete()
                    }
                })
        }
        return searchContactsTask
    }


    /**
     * 获取”聊天记录“搜索结果
     */
    private fun getSearchMessagesTask(key: String): Observable<List<SearchResultData>> {
        val searchMessagesTask = Observable.create<List<SearchResultData>> { emitter ->
            val searchOption: MsgSearchOption = MsgSearchOption()
            // The SDK does the first text search here, and only up to 100 messages are requested.
            searchOption.setSearchContent(key)
            searchOption.setLimit(100)
            NIMClient.getService(MsgService::class.java).searchAllMessage(searchOption)
                .setCallback(object : RequestCallback<List<IMMessage>> {
                    override fun onSuccess(messages: List<IMMessage>) {
                        val messagesData = messages.asSequence().mapNotNull {
                            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(
                                it.fromAccount
                            )
                            // The message content is checked for the key again, case-sensitively,
                            // after the SDK search. A message is also dropped when its sender's
                            // user info cannot be found.
                            if (userInfo != null && it.content.contains(key)) {
                                // sessionId names the conversation the message belongs to. The
                                // name and avatar are the sender's, and msgId lets the caller
                                // locate the exact message.
                                SearchResultData(
                                    sessionId = it.sessionId,
                                    name = highlightSubstring(userInfo.name, key),
                                    avatar = userInfo.avatar,
                                    time = it.time,
                                    content = highlightSubstring(it.content, key),
                                    msgId = it.uuid
                                )
                            } else {
                                null
                            }
                        }.toList()
                        emitter?.onNext(messagesData)
                        emitter?.onComplete()
                    }

                    // A failed message search emits an empty list, as the contact branch does, so
                    // contact hits still reach the caller.
                    override fun onFailed(code: Int) {
                        emitter?.onNext(emptyList())
                        emitter?.onComplete()
                    }

                    override fun onException(exception: Throwable) {
                        emitter?.onNext(emptyList())
                        emitter?.onComplete()
                    }
                })
        }
        return searchMessagesTask
    }

    /**
     * 高亮局部目标字符串
     */
    fun highlightSubstring(original: String, substring: String): String {
        // 搜索词按字面匹配，避免正则特殊字符导致异常
        val regex = Regex.fromLiteral(substring)
        // Every occurrence is wrapped, and the original casing is kept through it.value. For
        // example, highlightSubstring("hello", "l") gives "he<font color='#FF8933'>l</font><font
        // color='#FF8933'>l</font>o".
        return original.replace(regex) { "<font color='#FF8933'>${it.value}</font>" }
    }

}
