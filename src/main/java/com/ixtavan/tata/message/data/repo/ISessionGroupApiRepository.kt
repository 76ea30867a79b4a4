/*
 * Declares session group operations as RxJava Observable streams: reading all groups or one by id,
 * adding, updating, sorting, enabling and deleting groups, and adding or removing a session in a
 * group. Only the two reads emit a typed SessionGroup, and every write emits Observable<Any>.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.tata.message.data.vo.AddSessionGroupRequest
import com.ixtavan.tata.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.tata.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupIdRequest
import com.ixtavan.tata.message.data.vo.SortSessionGroupRequest

import io.reactivex.Observable

interface ISessionGroupApiRepository {
    fun getSessionGroup(): Observable<SessionGroup>

    fun getSingleSessionGroupById(sessionGroupIdRequest: SessionGroupIdRequest): Observable<SessionGroup>

    fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): Observable<Any>
    /**
     * updateSessionGroup accepts Any, so the compiler checks no request type here.
     */
    fun updateSessionGroup(updateSessionGroupRequest: Any): Observable<Any>

    fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest): Observable<Any>

    fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): Observable<Any>


    fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<Any>


    /**
     * addSession and removeSession share AddOrRemoveSessionRequest.
     */
    fun addSession(request: AddOrRemoveSessionRequest): Observable<Any>

    fun removeSession(request: AddOrRemoveSessionRequest): Observable<Any>
}
