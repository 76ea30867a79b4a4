/*
 * Exposes balance, WeChat binding, transaction history and withdrawal calls to the UI by
 * forwarding each one to the IBalanceRepo passed into the constructor. No method adds state,
 * caching or threading of its own. Each returns the repository's Observable unchanged, so
 * subscription, scheduling and error handling belong to the caller and the repository.
 */
package com.ixtavan.tata.common.data.viewmodel

import com.ixtavan.tata.common.data.vo.Balance
import com.ixtavan.tata.common.data.vo.BalanceDealRecord
import com.ixtavan.tata.common.data.vo.BindWeChatRequest
import com.ixtavan.tata.common.data.vo.WeChatInfo
import com.ixtavan.tata.common.http.HttpNoDataResponse
import com.ixtavan.tata.library.mvvm.BaseViewModel
import io.reactivex.Observable

class BalanceViewModel constructor(private val balanceApiRepo: com.ixtavan.tata.common.data.repo.IBalanceRepo) :
    BaseViewModel() {


    fun getBalance(): Observable<Balance> {
        return balanceApiRepo.getBalance()
    }

    fun bindWeChat(wxCode: String): Observable<HttpNoDataResponse> {
        // The raw WeChat code is wrapped in a BindWeChatRequest before it reaches the repository.
        return balanceApiRepo.bindWeChat(BindWeChatRequest(wxCode))
    }

    fun unbindWeChat(): Observable<HttpNoDataResponse> {
        return balanceApiRepo.unbindWeChat()
    }

    //获取用户微信信息
    fun getWeChatInfo(): Observable<WeChatInfo> {
        return balanceApiRepo.getWeChatInfo()
    }

    fun getBalanceDealRecord(balanceDealRecordRequest: com.ixtavan.tata.common.data.vo.BalanceDealRecordRequest): Observable<BalanceDealRecord> {
        return balanceApiRepo.getBalanceDealRecord(balanceDealRecordRequest)
    }

    fun balanceWithdrawMoney(balanceWithdrawRequest: com.ixtavan.tata.common.data.vo.BalanceWithdrawRequest): Observable<com.ixtavan.tata.common.data.vo.BalanceWithdraw> {
        return balanceApiRepo.balanceWithdrawMoney(balanceWithdrawRequest)
    }
}
