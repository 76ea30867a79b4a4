/*
 * Groups the session-group HTTP calls behind ISessionGroupApiRepository. Each method forwards its
 * request object to the SessionGroupApi proxy and passes the reply through ApiTransformer. The two
 * read methods then map each emitted response to its data field, so callers get a SessionGroup.
 * The write methods return the transformed stream typed as Any. A shared repository lives in
 * INSTANCE, and its proxy is made once, on first use.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.SessionGroupApi
import com.ixtavan.tata.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.tata.message.data.vo.AddSessionGroupRequest
import com.ixtavan.tata.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.tata.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.tata.message.data.vo.GetSessionGroupRequest
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupIdRequest
import com.ixtavan.tata.message.data.vo.SortSessionGroupRequest
import io.reactivex.Observable

class SessionGroupApiRepository :  ISessionGroupApiRepository {

    companion object {
        /**
         * Created on first access and then shared. The constructor stays public, so other
         * instances can still be made directly.
         */
        val INSTANCE : ISessionGroupApiRepository by lazy { SessionGroupApiRepository() }
    }

    private val sessionGroupApi : SessionGroupApi by lazy { BackendService.instance.createService(SessionGroupApi::class.java)}

    override fun getSessionGroup(): Observable<SessionGroup> {
        // The request argument is the fixed value 1, so callers cannot choose it. Only the data of
        // the response reaches subscribers.
        return sessionGroupApi.getSessionGroup(GetSessionGroupRequest(1)).compose(ApiTransformer())
                .map { it.data }
    }

    override fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.addSessionGroup(addSessionGroupRequest).compose(ApiTransformer())
    }

    override fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.deleteSessionGroup(deleteSessionGroupRequest).compose(ApiTransformer())
    }

    override fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.enableSessionGroup(enableSessionGroupRequest).compose(ApiTransformer())
    }

    override fun addSession(request: AddOrRemoveSessionRequest): Observable<Any> {
        return sessionGroupApi.addSession(request).compose(ApiTransformer())
    }

    override fun removeSession(request: AddOrRemoveSessionRequest): Observable<Any> {
        return sessionGroupApi.removeSession(request).compose(ApiTransformer())
    }

    /**
     * Takes Any, so the type system does not check what the caller passes before it reaches the
     * API.
     */
    override fun updateSessionGroup(updateSessionGroupRequest: Any): Observable<Any> {
        return sessionGroupApi.updateSessionGroup(updateSessionGroupRequest).compose(ApiTransformer())
    }

    override fun getSingleSessionGroupById(sessionGroupIdRequest: SessionGroupIdRequest): Observable<SessionGroup> {
        return sessionGroupApi.getSingleSessionGroupById(sessionGroupIdRequest).compose(ApiTransformer())
                .map { it.data }
    }

    override fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.sortSessionGroup(sortSessionGroupRequest).compose(ApiTransformer())
    }

}
