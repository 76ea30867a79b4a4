/*
 * Groups the session HTTP calls behind ISessionApiRepository. Each method hands its request to the
 * SessionApi proxy and passes the reply through ApiTransformer. The stream is then either returned
 * as is or mapped to the data field of each emitted response. The proxy is built once, on first
 * use, from BackendService, and the companion exposes a shared repository. The methods don't
 * depend on each other and need no call order.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.SessionApi
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MultiPush
import com.ixtavan.tata.message.data.vo.MultiPushConfigRequest
import com.ixtavan.tata.message.data.vo.SessionConfig
import com.ixtavan.tata.message.data.vo.SessionList
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.data.vo.SessionListRequest
import com.ixtavan.tata.message.data.vo.SessionTopRequest
import com.ixtavan.tata.common.http.HttpResponse
import io.reactivex.Observable

class SessionApiRepository : ISessionApiRepository {

    companion object {
        fun getInstance() = instance

        /**
         * Renames the JVM getter so it does not clash with the getInstance() declared above.
         * Kotlin callers use instance, Java callers use instance() or getInstance(), and both
         * return the same lazily created object.
         */
        @get:JvmName("instance")
        val instance : ISessionApiRepository
                by lazy { SessionApiRepository() }
    }

    /**
     * Built on the first method call, not at construction. The default lazy delegate is
     * synchronized, so concurrent first calls still create one proxy per repository.
     */
    private val sessionApi : SessionApi by lazy { BackendService.instance.createService(SessionApi::class.java) }

    /**
     * 会话列表
     *
     */
    override fun getSessionList(sessionListRequest: SessionListRequest) : Observable<List<SessionListBean>> {
        // Callers get only the list from the response's data field, not the envelope
        // ApiTransformer emits.
        return sessionApi.getSessionList(sessionListRequest).compose(ApiTransformer<List<SessionListBean>>()).map { it.data }
    }
    /**
     * 设置信息置顶
     */
    override fun doSessionTop(sessionTopRequest: SessionTopRequest) : Observable<Any>{
        return sessionApi.doSessionTop(sessionTopRequest).compose(ApiTransformer())
    }
    /**
     * 设置免打扰
     */
    override fun doNotDisturb(notDisturb: SessionTopRequest): Observable<Any> {
        return sessionApi.doNotDisturb(notDisturb).compose(ApiTransformer())
    }
    /**
     * 设置专注模式
     */
    override fun doConcentrate(enable: Boolean): Observable<Any> {
        return sessionApi.doConcentrate(enable).compose(ApiTransformer())
    }

    /**
     * 清空聊天记录
     *
     */
    override fun messageClear(bean: MessageClearRequest) : Observable<Any> {
        return sessionApi.messageClear(bean).compose(ApiTransformer())
    }

    /**
     * 获取会话配置
     */
    override fun getSessionConfig() : Observable<HashMap<String,SessionConfig>> {
        return sessionApi.getSessionConfig().compose(ApiTransformer<HashMap<String,SessionConfig>>()).map { it.data }
    }

    /**
     * 获取多端推送配置
     */
    override fun getMultiPushConfig(): Observable<MultiPush> {
        return sessionApi.getMultiPushConfig().compose(ApiTransformer<MultiPush>()).map { it.data }
    }

    /**
     * 设置多端推送配置
     */
    override fun setMultiPushConfig(bean: MultiPushConfigRequest): Observable<HttpResponse<Any>> {
        // Unlike the getters, this keeps the whole HttpResponse rather than mapping to its data.
        return sessionApi.setMultiPushConfig(bean).compose(ApiTransformer<Any>())
    }

    /**
     *
     * 会话移除
     *
     */
    override fun doSessionRemoveRequest(sessionList: SessionList): Observable<HttpResponse<Any>> {
        return sessionApi.doSessionRemoveRequest(sessionList)
            .compose(ApiTransformer<Any>())
    }

}
