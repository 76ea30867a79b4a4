package com.netease.nim.demo.session.redpacket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

/**
 * Builds the asked-for view model from the red packet repository (its one constructor argument).
 */
class RedPacketDialogViewModelFactory(private val repository: IRedPacketApiRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(IRedPacketApiRepository::class.java).newInstance(repository)
    }
}
