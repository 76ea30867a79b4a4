/*
 * Serves balance lookups for red packet payment by passing the balance repository's Observable
 * straight through; RedPacketPayViewModelFactory builds instances with both repositories.
 */
package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.tata.common.data.repo.IBalanceRepo
import com.ixtavan.tata.common.data.vo.Balance
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

import io.reactivex.Observable

class RedPacketPayViewModel(private val redPacketApi: IRedPacketApiRepository, private val balanceApi: IBalanceRepo) : BaseViewModel() {
    fun getBalance(): Observable<Balance> = balanceApi.getBalance()
}
