/*
 * Gives the UI a single entry point for session group operations: add, delete, enable, update,
 * change visibility, reorder and load. Each call forwards its request to the injected repository
 * and returns that Observable unchanged, so callers subscribe and pick threads themselves. Only
 * the load path adds a side effect, caching each loaded SessionGroup through SessionGroupHelper.
 */
package com.ixtavan.tata.message.group.viewmodel

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.ISessionGroupApiRepository
import com.ixtavan.tata.message.data.vo.AddSessionGroupRequest
import com.ixtavan.tata.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.tata.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SortSessionGroupRequest
import com.ixtavan.tata.message.data.vo.UpdateSessionGroupRequest
import com.ixtavan.tata.message.data.vo.UpdateSessionGroupVisibleRequest
import com.ixtavan.tata.message.utils.SessionGroupHelper

import io.reactivex.Observable

/**
 * 会话分组
 */
class SessionGroupViewModel constructor(private val sessionGroupApiRepository: ISessionGroupApiRepository) :
  BaseViewModel() {

  companion object {
    private const val TAG = "ScanLoginViewModel"
  }

  /**
   * The view model never subscribes here; the caller owns subscription and disposal, as with the
   * other forwarding methods.
   */
  fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): Observable<Any> {
    return sessionGroupApiRepository.addSessionGroup(addSessionGroupRequest)
  }

  fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<Any> {
    return sessionGroupApiRepository.deleteSessionGroup(deleteSessionGroupRequest)
  }

  fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): Observable<Any> {
    return sessionGroupApiRepository.enableSessionGroup(enableSessionGroupRequest)
  }

  /**
   * Sends the visibility request to the repository's updateSessionGroup, the same name the general
   * update uses; which overload runs depends on the request type.
   */
  fun updateSessionGroupVisible(updateSessionGroupRequest: UpdateSessionGroupVisibleRequest): Observable<Any> {
    return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
  }

  fun updateSessionGroup(updateSessionGroupRequest: UpdateSessionGroupRequest): Observable<Any> {
    return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
  }

  fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest): Observable<Any> {
    return sessionGroupApiRepository.sortSessionGroup(sortSessionGroupRequest)
  }

  /**
   * doOnNext saves each emitted SessionGroup before the subscriber receives it, and only while
   * something is subscribed. If the repository emits an error instead of a value, nothing is
   * saved.
   */
  fun getAllSessionGroup(): Observable<SessionGroup> {
    return sessionGroupApiRepository.getSessionGroup()
      .doOnNext {
        SessionGroupHelper.saveSessionGroup((it))
      }
  }
}
