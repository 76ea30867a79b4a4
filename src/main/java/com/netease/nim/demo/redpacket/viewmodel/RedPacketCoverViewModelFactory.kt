/*
 * Creates a RedPacketCoverViewModel on the repository given to the factory, cast to T whatever
 * modelClass is requested.
 */
package com.netease.nim.demo.redpacket.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

class RedPacketCoverViewModelFactory(private val repository: IRedPacketApiRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RedPacketCoverViewModel(repository) as T
    }
}
