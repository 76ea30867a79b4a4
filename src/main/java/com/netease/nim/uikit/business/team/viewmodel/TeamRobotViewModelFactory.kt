/*
 * Hands ViewModelProvider a TeamRobotViewModel built on the given repository, whatever class is
 * requested, cast to that class, so it fits only requests for TeamRobotViewModel.
 */
package com.netease.nim.uikit.business.team.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netease.nim.uikit.business.team.repo.ITeamRobotApiRepository

/**
 * 建群机器人的 ViewModel
 */
class TeamRobotViewModelFactory(private val repository: ITeamRobotApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TeamRobotViewModel(repository) as T
    }
}
