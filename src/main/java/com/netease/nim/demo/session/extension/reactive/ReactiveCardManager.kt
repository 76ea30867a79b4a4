/*
 * Tracks the interactive state of reactive-card chat messages: it sends button clicks to the
 * backend and asks the backend for the status of cards not yet marked checked. Each returned
 * status is stored as JSON under EXT_KEY in the message's local extension, the message row is
 * redrawn, and the message is then persisted on a disk executor. getCardStatus reads that JSON
 * back, which lets the query step skip cards already resolved.
 */
package com.netease.nim.demo.session.extension.reactive

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson
import com.netease.nim.demo.session.extension.ReactiveCardAttachment
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable

class ReactiveCardManager {

    private val api by lazy {
        BackendService.getInstance().createService(ReactiveCardApi::class.java)
    }

    companion object {
        private const val TAG = "ReactiveCardManager"

        @JvmStatic
        val EXT_KEY = "card_status"

        @JvmStatic
        @get:JvmName("instance")
        val instance by lazy {
            ReactiveCardManager()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    fun click(sessionType: String, fromNumber: String, cardId: String, buttonKey: String): Observable<Any> {
        return api.click(ClickRequest(sessionType, fromNumber, cardId, buttonKey))
            .compose(ApiTransformer())
    }

    fun queryReactiveCardStatus(messages: MutableList<IMMessage>, fromNumber: String, messageListPanel: MessageListPanelExBase) {
        Blog.d(TAG, "queryReactiveCardStatus: ")

        /**
         * 只请求cardStatus为null或未checked的card。
         */
        val cards = messages.filter {
            (it.attachment is ReactiveCardAttachment)
        }.filter {
            val status = getCardStatus(it)
            // Statuses saved from a NotifyResponse always carry checked=true, so those cards are
            // never queried again.
            status == null || !status.checked
        }.filter {
            (it.attachment as ReactiveCardAttachment).reactiveCard != null
        }
        /**
         * 以cardId为key放入map
         */
        val cardIds = mutableListOf<String>()
        val map = mutableMapOf<String, IMMessage>()
        cards.forEach {
            val card = (it.attachment as ReactiveCardAttachment).reactiveCard!!
            val cardId = card.cardId!!
            // If two messages share a cardId, the later one replaces the earlier in the map, so
            // only it gets updated, though the id is listed twice in cardIds.
            map[cardId] = it
            cardIds.add(cardId)
        }

        Blog.d(TAG, "cardIds=$cardIds ")
        // With no cards left to ask about, no request is sent.
        if (cardIds.isNotEmpty()) {
            query(fromNumber, cardIds)
                .flatMap {
                    // Flattens the returned list so each status reaches the subscriber separately.
                    Observable.fromIterable(it)
                }
                .ioToMain()
                .subscribe(
                    {
                        // Statuses whose cardId matches no message in this batch are ignored.
                        val msg = map[it.cardId] ?: return@subscribe
                        saveCardStatus(msg, it)
                        messageListPanel.refreshSingleMessage(msg)
                    },
                    {
                        it.printStackTrace()
                    }
                )
        }
    }

    private fun query(fromNumber: String, cardIds: List<String>): Observable<List<CardStatus>> {
        return api.query(QueryRequest(fromNumber, cardIds))
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    fun saveCardStatus(message: IMMessage, notifyResponse: NotifyResponse) {
        // A click result becomes a checked status built from the card's returned content and
        // style.
        saveCardStatus(message, CardStatus(notifyResponse.cardId, true, notifyResponse.content, notifyResponse.styleType))
    }

    private fun saveCardStatus(message: IMMessage, cardStatus: CardStatus) {
        Blog.d(TAG, "saveCardStatus: ")
        // Reuses the existing map so other extension entries are kept alongside the card status.
        val localExtension = message.localExtension ?: HashMap()
        localExtension[EXT_KEY] = Gson().toJson(cardStatus)
        message.localExtension = localExtension

        // 持久化
        AppExecutors.getInstance().diskIO().execute {
            NIMClient.getService(MsgService::class.java)
                .updateIMMessage(message)
        }
    }

    fun getCardStatus(message: IMMessage): CardStatus? {
        val localExtension = message.localExtension ?: mutableMapOf()
        val json = localExtension[EXT_KEY] as? String
        Blog.d(TAG, "getCardStatus: $json")
        // Returns null when there is no entry, the entry is not a String, or parsing throws.
        return json?.run {
            try {
                Gson().fromJson(this, CardStatus::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

}
