/*
 * Declares the balance and WeChat operations as Observables, so code holding BalanceRepo.instance
 * sees only these six methods and not the service behind them.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.vo.Balance
import com.ixtavan.tata.common.data.vo.BalanceDealRecord
import com.ixtavan.tata.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.tata.common.data.vo.BalanceWithdraw
import com.ixtavan.tata.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.tata.common.data.vo.BindWeChatRequest
import com.ixtavan.tata.common.data.vo.WeChatInfo
import com.ixtavan.tata.common.http.HttpNoDataResponse
import io.reactivex.Observable

interface IBalanceRepo {
    fun getBalance(): Observable<Balance>
    /**
     * Unlike the data reads, the bind and unbind results are the response objects themselves
     * rather than an unwrapped payload.
     */
    fun bindWeChat(wxCode: BindWeChatRequest): Observable<HttpNoDataResponse>
    fun unbindWeChat(): Observable<HttpNoDataResponse>
    fun getWeChatInfo(): Observable<WeChatInfo>
    fun getBalanceDealRecord(balanceDealRecordRequest: BalanceDealRecordRequest): Observable<BalanceDealRecord>
    fun balanceWithdrawMoney(balanceWithdrawRequest: BalanceWithdrawRequest): Observable<BalanceWithdraw>
}
