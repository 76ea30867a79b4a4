/*
 * Passes collection remove and search requests straight to the repository, and turns search
 * results into NIM IMMessage objects for display. convertCollectionData parses each record's JSON
 * content and highlight content into CollectionIMMessage, rebuilds each as NIM message JSON
 * through NimMsgData, and creates messages with MessageBuilder.createFromJson. It returns three
 * lists (messages, highlighted messages, info) that line up by index, because a record is added to
 * all three or to none.
 */
package com.ixtavan.tata.message.viewmodel

import android.text.TextUtils
import com.ixtavan.tata.common.data.vo.CollectionIMMessage
import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.vo.CollectionData
import com.ixtavan.tata.message.data.vo.CollectionMsgInfo
import com.ixtavan.tata.message.data.vo.CollectionRecords
import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.NimMsgData
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse
import com.ixtavan.tata.message.repo.ISearchInCollectionRepository
import com.google.gson.Gson
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable

class SearchInCollectionViewModel(private val collectionRepo: ISearchInCollectionRepository):
    BaseViewModel() {

    /**
     * 删除收藏
     */
    fun removeCollection(id: String) : Observable<HttpResponse<Any>> {
        // The request type takes a list of ids, so the single id is wrapped in one.
        val ids = ArrayList<String>()
        ids.add(id)
        return collectionRepo.removeCollection(CollectionRemoveRequest(ids))
    }

    /**
     * 请求搜索接口
     */
    fun getSearchInCollectionMsg(request: GetSearchInCollectionRequest) : Observable<SearchInCollectionResponse> {
        return collectionRepo.getSearchInCollectionMsg(request)
    }

    /**
     * 请求图片或视频
     */
    fun getSearchInCollectionPicAndVideo(request: GetSearchInCollectionPicRequest) : Observable<GetCollectionMedia> {
        return collectionRepo.getSearchInCollectionPicAndVideo(request)
    }

    /**
     * 数据转换
     */
    fun convertCollectionData(searchInCollectionResponse: SearchInCollectionResponse) : CollectionData {
        val imMessages = ArrayList<IMMessage>()
        val highLightImMessages = ArrayList<IMMessage>()
        val msgInfos = ArrayList<CollectionMsgInfo>()

        // A record is dropped when parsing fails or either conversion yields null, which keeps the
        // three lists the same length.
        searchInCollectionResponse.records.forEach {
            var contentMessage: CollectionIMMessage? = null
            var highLightMessage: CollectionIMMessage? = null
            try {
                contentMessage = Gson().fromJson<CollectionIMMessage>(
                    it.content,
                    CollectionIMMessage::class.java
                )
                // An empty highlightContent falls back to the plain content, so every kept record
                // has a highlight message.
                highLightMessage = if (!TextUtils.isEmpty(it.highLightContent)) {
                    Gson().fromJson<CollectionIMMessage>(
                        it.highLightContent,
                        CollectionIMMessage::class.java
                    )
                } else {
                    Gson().fromJson<CollectionIMMessage>(
                        it.content,
                        CollectionIMMessage::class.java
                    )
                }
            } catch (e: Exception) {
                // Any parse failure is only logged; the null variables that remain cause the
                // record to be skipped below.
                e.printStackTrace()
                Blog.e("SearchInCollectionActivity", "convertCollectionData exception ${e.message}")
            }

            if (contentMessage != null && highLightMessage != null) {
                val convertCollectionToNimMsg = convertCollectionToNimMsg(contentMessage, it)
                val convertCollectionToHighLightMsg = convertCollectionToNimMsg(highLightMessage, it)
                if (convertCollectionToNimMsg != null && convertCollectionToHighLightMsg != null) {
                    imMessages.add(convertCollectionToNimMsg)
                    highLightImMessages.add(convertCollectionToHighLightMsg)
                    // Null sessionName, collectId or userBirth become empty strings.
                    CollectionMsgInfo(
                        contentMessage.sessionName ?: "",
                        it.updateTime,
                        it.collectId ?: "",
                        contentMessage.userBirth ?: ""
                    ).apply {
                        Blog.d("SearchInCollectionActivity", this.toString())
                        msgInfos.add(this)
                    }
                }
            }
        }

        return CollectionData(imMessages, highLightImMessages, msgInfos)
    }

    /**
     *  转换消息体
     */
    private fun convertCollectionToNimMsg(
        collectionIMMessage: CollectionIMMessage,
        record: CollectionRecords
    ): IMMessage? {
        //数据转换
        val data = NimMsgData()
        // Only scene "p2p" maps to P2P; any other value, including null, maps to Team.
        data.sessionTypeEnum =
            (if (collectionIMMessage.scene == "p2p") SessionTypeEnum.P2P else SessionTypeEnum.Team).value
        data.toAccount = collectionIMMessage.sessionId
        data.fromAccount = collectionIMMessage.from
        data.time = collectionIMMessage.time

        // Types up to 100 pass through and larger ones collapse to 100; for example, 5 stays 5 and
        // 101 becomes 100.
        if (record.messageType <= 100) {
            data.type = record.messageType
        } else {
            //这里解析的数据没有全部转换
            data.type = 100
        }
        data.body = collectionIMMessage.text
        data.attach = collectionIMMessage.messageContent
        data.msgid_client = collectionIMMessage.idClient
        data.msgid_server = collectionIMMessage.idServer
        data.ext = collectionIMMessage.customSafe
        // createFromJson takes a JSON string, so the filled NimMsgData is serialized first.
        val jsonStr = Gson().toJson(data);
        Blog.d("SearchInCollectionActivity", "messageContent jsonStrForCreatingMessage:$jsonStr")
        val imMessage = MessageBuilder.createFromJson(jsonStr);
        // A null result is logged and returned; convertCollectionData then drops that record.
        if (imMessage != null) {
            val fromAccount = imMessage.fromAccount;
            val remoteExtension = imMessage.remoteExtension;
            val messageType = imMessage.msgType.value;
            Blog.d("SearchInCollectionActivity", "messageContent fromAccount=${fromAccount},remoteExtension=${remoteExtension},msgType=${messageType}");
        } else {
            Blog.e("SearchInCollectionActivity", "MessageBuilder.createFromJson return null");
        }
        return imMessage
    }
}
