/*
 * Lets a ViewModelProvider build RedPacketPayViewModel, whose constructor arguments default
 * no-argument creation cannot supply.
 */
package com.netease.nim.demo.redpacket.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.tata.common.data.repo.IBalanceRepo
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

class RedPacketPayViewModelFactory(private val repository: IRedPacketApiRepository, private val balanceApi: IBalanceRepo) : ViewModelProvider.Factory {
    /**
     * Returns a new RedPacketPayViewModel holding this factory's two repositories, cast unchecked
     * to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RedPacketPayViewModel(repository, balanceApi) as T
    }
}
