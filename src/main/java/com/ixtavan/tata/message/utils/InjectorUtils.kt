/*
 * Builds the ViewModel factories the message module asks for, each handed the repository object it
 * needs. Every call constructs a new factory, and no factory is cached here. Repositories are read
 * from each class's instance or INSTANCE property.
 */
package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.avcall.AVCallApiRepository
import com.ixtavan.tata.common.data.repo.BalanceRepo
import com.ixtavan.tata.common.data.repo.TeamApiRepository
import com.ixtavan.tata.message.AVCallViewModelFactory
import com.ixtavan.tata.message.IMTabViewModelFactory
import com.ixtavan.tata.message.SessionViewModelFactory
import com.ixtavan.tata.message.TeamPropertyViewModelFactory
import com.ixtavan.tata.message.data.repo.RedPacketApiRepository
import com.ixtavan.tata.message.data.repo.SessionApiRepository
import com.ixtavan.tata.message.data.repo.SessionGroupApiRepository
import com.ixtavan.tata.message.data.repo.textpicker.TextPickerApiRepository
import com.ixtavan.tata.message.group.viewmodel.SessionGroupViewModelFactory
import com.ixtavan.tata.message.repo.SearchInCollectionRepository
import com.ixtavan.tata.message.viewmodel.SearchInCollectionViewModelFactory
import com.ixtavan.tata.message.viewmodel.textpicker.TextPickerViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketCoverViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketPayViewModelFactory
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModelFactory
import com.netease.nim.demo.session.redpacket.RedPacketDetailViewModelFactory
import com.netease.nim.demo.session.redpacket.RedPacketDialogViewModelFactory
import com.netease.nim.uikit.business.search.repo.InSessionSearchRepository
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModelFactory
import com.netease.nim.uikit.business.team.repo.TeamRobotApiRepository
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModelFactory

object InjectorUtils {

    /**
     * The only factory built with no repository argument.
     */
    fun getIMTabViewModelFactory(): IMTabViewModelFactory {
        return IMTabViewModelFactory()
    }

    /**
     * Team property ViewModels get TeamApiRepository from the common data layer.
     */
    fun getTeamPropertyViewModelFactory(): TeamPropertyViewModelFactory {
        return TeamPropertyViewModelFactory(TeamApiRepository.instance)
    }

    /**
     * This factory and the next four all read RedPacketApiRepository.instance.
     */
    fun getRedPacketDialogViewModelFactory(): RedPacketDialogViewModelFactory {
        return RedPacketDialogViewModelFactory(RedPacketApiRepository.instance)
    }

    /**
     * The only factory given two repositories: the red-packet API repository first, then the
     * balance repository.
     */
    fun getRedPacketPayViewModelFactory(): RedPacketPayViewModelFactory {
        return RedPacketPayViewModelFactory(RedPacketApiRepository.instance,BalanceRepo.instance)
    }

    fun getRedPacketRecordsViewModelFactory(): RedPacketRecordsViewModelFactory {
        return RedPacketRecordsViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getRedPacketCoverViewModelFactory(): RedPacketCoverViewModelFactory {
        return RedPacketCoverViewModelFactory(RedPacketApiRepository.instance)
    }

    fun getRedPacketDetailViewModelFactory(): RedPacketDetailViewModelFactory {
        return RedPacketDetailViewModelFactory(RedPacketApiRepository.instance)
    }

    /**
     * Backed by InSessionSearchRepository from the UI kit search package rather than a
     * message-module repository.
     */
    fun getSearchHistoryViewModelFactory(): SearchHistoryViewModelFactory {
        return SearchHistoryViewModelFactory(InSessionSearchRepository.instance)
    }

    /**
     * Uses AVCallApiRepository from the common module.
     */
    fun getAVCallViewModelFactory(): AVCallViewModelFactory {
        return AVCallViewModelFactory(AVCallApiRepository.instance)
    }

    /**
     * Backed by SessionApiRepository.instance from the message data layer.
     */
    fun getSessionViewModelFactory(): SessionViewModelFactory {
        return SessionViewModelFactory(SessionApiRepository.instance)
    }

    /**
     * Robot ViewModels get TeamRobotApiRepository from the UI kit team package.
     */
    fun getTeamRobotModelFactory(): TeamRobotViewModelFactory {
        return TeamRobotViewModelFactory(TeamRobotApiRepository.instance)
    }

    /**
     * Reads the repository through INSTANCE, where the other factories use instance.
     */
    fun getSessionGroupViewModelFactory(): SessionGroupViewModelFactory {
        return SessionGroupViewModelFactory(SessionGroupApiRepository.INSTANCE)
    }

    fun getSearchInCollectionViewModelFactory(): SearchInCollectionViewModelFactory {
        return SearchInCollectionViewModelFactory(SearchInCollectionRepository.instance)
    }

    /**
     * Text picker ViewModels get TextPickerApiRepository.instance.
     */
    fun getTextPickerViewModelFactory(): TextPickerViewModelFactory {
        return TextPickerViewModelFactory(TextPickerApiRepository.instance)
    }
}
