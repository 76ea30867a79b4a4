/*
 * Wraps a lazily created backend service for the vision chat feature, shared through one
 * companion-held instance. Each method builds a request, calls the matching endpoint and, for most
 * calls, passes the stream through ApiTransformer before mapping the response body to a plain
 * value. Feedback methods reduce the reply to a Boolean.
 */
package com.ixtavan.tata.message.vision.model

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.netease.nim.demo.session.extension.Card
import io.reactivex.Observable

class VisionRepo {

    /**
     * The service proxy is built on first use, not when the repo is constructed.
     */
    private val api by lazy {
        BackendService.getInstance().createService(VisionApi::class.java)
    }

    companion object {
        val INSTANCE: VisionRepo by lazy {
            VisionRepo()
        }
    }

    fun transferManualWork(link: String, text: String) =
        api.transferManualWork(ManualWorkRequest(link, text))

    fun cardFeedback(aiLogId: String, card: Card): Observable<Boolean> {
        // The card type picks which field carries card.number: "stdqa" with number "12" sends
        // indexId 12, a non-numeric number sends -1, and unknown types skip the call and emit
        // false.
        val request = when (card.type) {
            "stdqa" -> FeedBackRequest(
                aiLogId, contentType = "10000004",
                indexId = card.number.toIntOrNull() ?: -1,
            )
            "employee" -> FeedBackRequest(aiLogId, employeeId = card.number, contentType = "10000002")
            "application" -> FeedBackRequest(aiLogId, productId = card.number, contentType = "10000003")
            else -> null
        } ?: return Observable.just(false)
        // A missing data body or result counts as false.
        return api.contentFeedback(
            request
        )
            .compose(ApiTransformer())
            .map { it.data?.result == true }
    }

    fun extFeedback(aiLogId: String, indexId: Int) =
        api.contentFeedback(
            FeedBackRequest(aiLogId, contentType = "10000004", indexId = indexId)
        )
            .compose(ApiTransformer())
            .map { it.data?.result == true }

    fun likeFeedback(aiLogId: String, thumb: Int) =
        api.contentFeedback(
            FeedBackRequest(aiLogId, contentType = "10000001", thumb = thumb)
        ).compose(ApiTransformer())
            .map { it.data?.result == true }

    /**
     * The data!! throws inside map when the body lacks data, so callers receive it as an onError.
     */
    fun getActions() =
        api.getActions()
            .compose(ApiTransformer())
            .map { it.data!!.actionList }

    fun getCommands(queryWord: String) =
        api.getCommands(CommandRequest(queryWord))
            .compose(ApiTransformer())
            .map { it.data!!.commands }

    /**
     * Unlike the feedback calls, this and transferManualWork return the raw API stream without
     * ApiTransformer.
     */
    fun enter(enterPath: Int) =
        api.enter(EnterRequest("mob", enterPath))

    fun getPersonalSetting(): Observable<PersonalSetting> = api.getPersonalSetting()
        .compose(ApiTransformer())
        .map { it.data }

    fun setBacklogEject() =
        api.setBacklogEject().compose(ApiTransformer())

    fun updatePersonalSetting(request: PersonalSettingRequest) =
        api.updatePersonalSetting(request)
}
