/*
 * Implements IBalanceRepo over a BalanceApi service that is created only when first used. The
 * balance, WeChat info, deal record and withdrawal calls go through ApiTransformer and are then
 * narrowed to their data payload. The WeChat bind and unbind calls return the service's raw
 * response unchanged.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.BalanceApi
import com.ixtavan.tata.common.data.vo.Balance
import com.ixtavan.tata.common.data.vo.BalanceDealRecord
import com.ixtavan.tata.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.tata.common.data.vo.BalanceWithdraw
import com.ixtavan.tata.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.tata.common.data.vo.BindWeChatRequest
import com.ixtavan.tata.common.data.vo.WeChatInfo
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpNoDataResponse
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class BalanceRepo : IBalanceRepo {
    companion object {
        /**
         * Typed as the interface, so callers depend on IBalanceRepo rather than on this class.
         */
        val instance: IBalanceRepo by lazy { BalanceRepo() }
    }

    /**
     * Creation is deferred until the first method call, so BackendService.instance is first
     * touched at that point, not when the class loads.
     */
    private val balanceApi: BalanceApi by lazy { BackendService.instance.createService(BalanceApi::class.java) }

    override fun getBalance(): Observable<Balance> {
        return balanceApi.getBalance().compose(ApiTransformer()).map { it.data }
    }

    override fun bindWeChat(wxCode: BindWeChatRequest): Observable<HttpNoDataResponse> {
        // Not composed with ApiTransformer, so subscribers receive the whole HttpNoDataResponse
        // and any status it holds is left for them to read.
        return balanceApi.bindWeChat(wxCode)
    }

    override fun unbindWeChat(): Observable<HttpNoDataResponse> {
        return balanceApi.unbindWeChat()
    }

    override fun getWeChatInfo(): Observable<WeChatInfo> {
        return balanceApi.getWeChatInfo().compose(ApiTransformer()).map { it.data }
    }

    override fun getBalanceDealRecord(balanceDealRecordRequest: BalanceDealRecordRequest): Observable<BalanceDealRecord> {
        return balanceApi.getBalanceDealRecord(balanceDealRecordRequest).compose(ApiTransformer()).map { it.data }
    }

    override fun balanceWithdrawMoney(balanceWithdrawRequest: BalanceWithdrawRequest): Observable<BalanceWithdraw> {
        // The result is the BalanceWithdraw taken from the response's data field after
        // ApiTransformer has processed the response.
        return balanceApi.balanceWithdrawMoney(balanceWithdrawRequest).compose(ApiTransformer()).map { it.data }
    }

}
