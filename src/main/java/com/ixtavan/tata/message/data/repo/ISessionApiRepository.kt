/*
 * Declares session operations as RxJava Observable streams: removing, muting, pinning and clearing
 * sessions, listing them, reading configs, toggling concentrate mode, and reading or writing
 * multi-push settings. Results are typed only for reads. Writes emit Any or an HttpResponse<Any>
 * wrapper.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MultiPush
import com.ixtavan.tata.message.data.vo.MultiPushConfigRequest
import com.ixtavan.tata.message.data.vo.SessionConfig
import com.ixtavan.tata.message.data.vo.SessionList
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.data.vo.SessionListRequest
import com.ixtavan.tata.message.data.vo.SessionTopRequest

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body

interface ISessionApiRepository {
    fun doSessionRemoveRequest(sessionList: SessionList): Observable<HttpResponse<Any>>
    /**
     * doNotDisturb reuses the SessionTopRequest type that doSessionTop takes.
     */
    fun doNotDisturb(notDisturb: SessionTopRequest): Observable<Any>
    fun doSessionTop(sessionTopRequest: SessionTopRequest): Observable<Any>
    fun getSessionList(sessionListRequest: SessionListRequest): Observable<List<SessionListBean>>
    fun messageClear(bean: MessageClearRequest): Observable<Any>
    /**
     * Configs arrive keyed by String in a java.util.HashMap.
     */
    fun getSessionConfig(): Observable<HashMap<String, SessionConfig>>
    fun doConcentrate(enable: Boolean): Observable<Any>
    fun setMultiPushConfig(@Body bean: MultiPushConfigRequest): Observable<HttpResponse<Any>>
    fun getMultiPushConfig(): Observable<MultiPush>
}
