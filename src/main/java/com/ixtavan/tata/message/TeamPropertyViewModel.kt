/*
 * Passes a member update request straight to ITeamApiRepository and returns its observable
 * untouched, leaving subscription to the caller.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.data.repo.ITeamApiRepository
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.vo.MemberUpdateRequest

import io.reactivex.Observable

class TeamPropertyViewModel(private val teamApiRepository: ITeamApiRepository) : BaseViewModel() {

    fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any> {
        return teamApiRepository.updateMemberInfo(request)
    }
}
