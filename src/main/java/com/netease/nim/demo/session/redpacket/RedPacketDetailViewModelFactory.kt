/*
 * Returns a RedPacketDetailViewModel built on the given repository for every requested class, cast
 * to the requested type.
 */
package com.netease.nim.demo.session.redpacket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

class RedPacketDetailViewModelFactory(private val repository: IRedPacketApiRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RedPacketDetailViewModel(repository) as T
    }
}
