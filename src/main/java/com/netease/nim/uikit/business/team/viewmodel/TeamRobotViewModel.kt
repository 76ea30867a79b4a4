/*
 * Backs a team's robot screen with LiveData for the robot list, a loading flag and one robot's
 * details. Each robot list, whether the full visible list or a search result, comes from the
 * repository and has isInTeam set for robots already in the team, found by scanning team members
 * through the NimUIKit providers. Inviting a robot goes through the NIM TeamService and, on
 * success, flips that robot's flag in the current list. setTeamID must run before search text
 * arrives, since the search pipeline and the empty-query reload read teamID. Subscriptions are
 * added to mDispose.
 */
package com.netease.nim.uikit.business.team.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.AutoCompleteEditText
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem
import com.netease.nim.uikit.business.team.repo.ITeamRobotApiRepository
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class TeamRobotViewModel(
    private val teamRobotApiRepository: ITeamRobotApiRepository
) : BaseViewModel() {
    /**
     * Reading this before setTeamID throws UninitializedPropertyAccessException, which can happen
     * in the search chain or in isInputEmpty.
     */
    private lateinit var teamID:String
    private val TAG = "TeamRobotViewModel"

    val teamRobotListItems = MutableLiveData<List<TeamRobotListItem>>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Membership marking runs in doOnNext before ioToMain, so the list is already marked when it
     * reaches the LiveData. Flags are only ever set to true, never cleared.
     */
    fun getAllVisibleRangeTeamRobot(teamID: String) {
        teamRobotApiRepository.getAllVisibleRangeTeamRobot()
            .doOnNext {
                // The team member scan runs once per emitted list, not once per robot.
                val robotIDListInTeam = getRobotListInTeam(teamID)
                for (item in it) {
                    //检查是否在群内判断状态
                    if (robotIDListInTeam.contains(item.imCode)) {
                        item.isInTeam = true
                    }
                }
            }
            .ioToMain()
            .subscribe({
                teamRobotListItems.value = it
            }, {
                it.printStackTrace()
            }).addTo(mDispose)
    }


    /**
     * Only members whose user info is a SessionListBean with isRobot set add their imCode. Any
     * other member, or one with a different user info type, is skipped.
     */
    private fun getRobotListInTeam(teamID: String): List<String> {
        val list = arrayListOf<String>()
        val membersList = NimUIKit.getTeamProvider().getTeamMemberList(teamID)
        for (member in membersList) {
            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(member.account)
            if (userInfo is SessionListBean && userInfo.isRobot) {
                list.add(userInfo.imCode)
            }
        }
        return list
    }

    /**
     * 拉机器人入群
     */
    fun inviteRobot(teamID: String, robotImCode: String) {
        NIMClient.getService(TeamService::class.java).addMembers(teamID, mutableListOf(robotImCode))
            .setCallback(object : RequestCallback<List<String>> {
                override fun onSuccess(failedAccounts: List<String>?) {
                    // A non-empty failedAccounts means the robot was not added, so the list stays
                    // as it is.
                    if (!failedAccounts.isNullOrEmpty()) {
                        return
                    }
                    val oldList = teamRobotListItems.value
                    oldList?.let {
                        for (item in it) {
                            if (item.imCode == robotImCode) {
                                item.isInTeam = true
                                // Assigning the same list object again re-emits it, so observers
                                // redraw with the changed flag.
                                teamRobotListItems.value = oldList
                            }
                        }
                    }
                }

                override fun onFailed(code: Int) {
                    Blog.e(TAG,"inviteRobot failed code="+code)
                }

                override fun onException(exception: Throwable) {
                    Blog.e(TAG,"inviteRobot onException code="+exception.message)
                    exception.printStackTrace()
                }
            })
    }


    /**
     * 搜索机器人
     */
    fun setSearchObservable(autoCompleteEditText: AutoCompleteEditText) {
        // A query is searched only after 500 ms pass with no further change. switchMap disposes
        // any earlier search when newer text arrives, so a slow reply for an old query is never
        // shown.
        autoCompleteEditText.afterTextChangeEvents
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Runs on the main thread: an empty query reloads the full visible list here and is
                // never sent to search, and LiveData.value may only be assigned on the main thread.
                // Empty text still passes on, so switchMap drops any search in flight.
                isLoading.value = !isInputEmpty(it)
            }
            .observeOn(Schedulers.io())
            .switchMap {
                // Each query gets its own inner chain. On error the inner chain becomes
                // Observable.never(), so the outer subscription stays alive and later typing still
                // searches. The loading flag is reset with postValue because this runs on the io
                // scheduler.
                Observable.just(it)
                    .filter { query -> query.isNotEmpty() }
                    .flatMap { query -> teamRobotApiRepository.searchTeamRobot(SearchRobotRequest(query.toString())) }
                    .doOnNext {
                        val robotIDListInTeam = getRobotListInTeam(teamID)
                        for (item in it) {
                            //检查是否在群内判断状态
                            if (robotIDListInTeam.contains(item.imCode)) {
                                item.isInTeam = true
                            }
                        }
                    }
                    .doOnError { e ->
                        isLoading.postValue(false)
                        Blog.e(TAG, "searchTeamRobot exception " + e.message)
                    }
                    .onErrorResumeNext(Observable.never())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only non-empty queries reach this point. Empty ones are filtered out inside
                // switchMap and reload through isInputEmpty instead.
                isLoading.value = false
                teamRobotListItems.value = it
            }, {
                isLoading.value = false
                Blog.e(TAG, "searchTeamRobot exception " + it.message)
            }).addTo(mDispose)
    }


    /**
     * This is not a pure check: an empty input also starts the full list reload as a side effect.
     */
    private fun isInputEmpty(input: CharSequence): Boolean {
        if (input.isEmpty()) {
            // empty input reloads the full visible robot list instead of searching
            getAllVisibleRangeTeamRobot(teamID)
            return true
        }
        return false
    }

    val robotInfo = MutableLiveData<TeamRobotItem>()
    /**
     * The result is published to robotInfo. Errors are only printed, so robotInfo keeps its
     * previous value.
     */
    fun getRobotInfo(imCode: String) {
        teamRobotApiRepository.getRobotInfo(GetRobotInfoRequest(imCode))
            .ioToMain()
            .subscribe({
                robotInfo.value = it
            }, {
                it.printStackTrace()
            }).addTo(mDispose)
    }

    /**
     * Call this before any search text is emitted.
     */
    fun setTeamID(teamID: String) {
        this.teamID = teamID
    }


}
