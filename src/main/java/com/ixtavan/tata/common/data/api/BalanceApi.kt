/*
 * Maps wallet operations to Retrofit POST calls: reading the balance, withdrawing cash, listing
 * transaction records, and reading, binding or unbinding the WeChat account tied to the wallet.
 * Every path is relative, so all resolve against the configured base URL, and each call is an
 * Observable that sends its request on subscription.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.tata.common.data.vo.BalanceDealRecordResponse
import com.ixtavan.tata.common.data.vo.BalanceResponse
import com.ixtavan.tata.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.tata.common.data.vo.BalanceWithdrawResponse
import com.ixtavan.tata.common.data.vo.BindWeChatRequest
import com.ixtavan.tata.common.data.vo.WeChatInfoResponse
import com.ixtavan.tata.common.http.HttpNoDataResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getBalance, getWeChatInfo and unbindWeChat post with no body; bindWeChat and unbindWeChat return
 * HttpNoDataResponse, which reports only the outcome, while the other calls return typed result
 * objects.
 */
interface BalanceApi {

    /**
     * 获取钱包余额
     */
    @POST("ei-money-gift/balance/get")
    fun getBalance(): Observable<BalanceResponse>

    /**
     * 钱包提现
     */
    @POST("ei-money-gift/weChatUser/drawCash")
    fun balanceWithdrawMoney(@Body balanceWithdrawRequest: BalanceWithdrawRequest): Observable<BalanceWithdrawResponse>

    /**
     * 获取流水记录
     */
    @POST("ei-money-gift/transaction/list")
    fun getBalanceDealRecord(@Body balanceDealRecordRequest: BalanceDealRecordRequest): Observable<BalanceDealRecordResponse>

    /**
     * 获取微信绑定信息
     */
    @POST("ei-money-gift/weChatUser/info")
    fun getWeChatInfo(): Observable<WeChatInfoResponse>

    /**
     * 绑定微信
     */
    @POST("ei-money-gift/weChatUser/bind")
    fun bindWeChat(@Body bindWeChatRequest: BindWeChatRequest): Observable<HttpNoDataResponse>

    /**
     * 解绑定微信
     */
    @POST("ei-money-gift/weChatUser/untie")
    fun unbindWeChat(): Observable<HttpNoDataResponse>
}
