/*
 * Turns chat and service-number calls into RxJava Observables by forwarding each request object to
 * a ChatApi proxy built on first use. Most methods pass the call through ApiTransformer, and those
 * whose callers need only the payload then map the HttpResponse to its data field. The rest hand
 * back the transformed result as it is. Callers normally reach the repository through the
 * companion's shared instance rather than by constructing it.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.data.vo.Follow
import com.ixtavan.tata.common.data.vo.FollowServiceNumberRequest
import com.ixtavan.tata.common.data.vo.FollowServiceStateRequest
import com.ixtavan.tata.common.data.vo.MessageFileTransferRevokeRequest
import com.ixtavan.tata.common.data.vo.RetweetedStatisticsRequest
import com.ixtavan.tata.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.tata.common.data.vo.ServiceInfoList
import com.ixtavan.tata.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.tata.common.data.vo.ServiceNumReceiptRequest
import com.ixtavan.tata.common.data.vo.TeamRobotCallbackRequest
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.api.ChatApi
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMessageRequest

import com.ixtavan.tata.library.http.BackendService

import io.reactivex.Observable

class ChatApiRepository : IChatApiRepository {

    /**
     * The proxy is created on the first call rather than at construction, so building the
     * repository does not touch BackendService, and every later call reuses the same proxy.
     */
    private val chatApi by lazy {
        BackendService.instance
            .createService(ChatApi::class.java)
    }

    /**
     * Callers get the whole HttpResponse after ApiTransformer, not just its data, so they must
     * read the payload themselves.
     */
    override fun messageFileTransferRevoke(bean: MessageFileTransferRevokeRequest): Observable<HttpResponse<Any>> {
        return chatApi.messageFileTransferRevoke(bean).compose(ApiTransformer())
    }

    override fun messageForceRevoke(bean: MessageForceRevokeRequest): Observable<Any> {
        return chatApi.messageForceRevoke(bean).compose(ApiTransformer())
    }

    override fun messageClear(bean: MessageClearRequest): Observable<Any> {
        return chatApi.messageClear(bean).compose(ApiTransformer())
    }

    /**
     * Only the response's data is emitted, so callers never see the HttpResponse wrapper or its
     * other fields.
     */
    override fun getServiceNumMenu(bean: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse> {
        return chatApi.getServiceNumMenu(bean).compose(ApiTransformer()).map {
            it.data
        }
    }

    override fun getServiceNumMessage(bean: ServiceNumMessageRequest): Observable<Any> {
        return chatApi.getServiceNumMessage(bean).compose(ApiTransformer()).map {
            it.data
        }
    }

    override fun sendMsgToUnActivated(bean: SendMsgToUnActivatedRequest): Observable<Any> {
        return chatApi.sendMsgToUnActivated(bean).compose(ApiTransformer()).map {
            it.data
        }
    }

    override fun teamRobotCallback(bean: TeamRobotCallbackRequest): Observable<HttpResponse<Any>> {
        return chatApi.teamRobotCallback(bean).compose(ApiTransformer())
    }

    override fun followServiceNumber(bean: FollowServiceNumberRequest): Observable<HttpResponse<Any>> {
        return chatApi.followServiceNumber(bean).compose(ApiTransformer())
    }

    override fun isServiceFollow(bean: FollowServiceStateRequest): Observable<Follow> {
        return chatApi.isServiceFollow(bean).compose(ApiTransformer()).map {
            it.data
        }
    }

    /**
     * Takes no argument and calls the ChatApi isServiceFollowList endpoint, emitting that
     * response's data as the list.
     */
    override fun getServiceNotFollowList(): Observable<ServiceInfoList> {
        return chatApi.isServiceFollowList().compose(ApiTransformer()).map {
            it.data
        }
    }

    /**
     * The exts strings are wrapped in a ServiceNumReceiptRequest here, so callers pass a plain
     * list, and the response is returned as ChatApi emits it.
     */
    override fun sendReceipt(exts: List<String>): Observable<HttpResponse<Any>> {
        return chatApi.sendReceipt(ServiceNumReceiptRequest(exts))
    }

    override fun retweetedStatistics(request: RetweetedStatisticsRequest): Observable<Any> {
        return chatApi.retweetedStatistics(request).compose(ApiTransformer())
    }

    companion object {
        fun getInstance() = instance

        /**
         * Kotlin's lazy builds one repository on first access in its default synchronized mode.
         * JvmName makes Java callers see this getter as instance(), and getInstance returns that
         * same object.
         */
        @get:JvmName("instance")
        val instance: IChatApiRepository by lazy { ChatApiRepository() }
    }
}
