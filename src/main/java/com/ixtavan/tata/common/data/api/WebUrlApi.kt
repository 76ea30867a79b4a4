/*
 * Two link-related Retrofit calls: fetching details for a URL, and getShiMo2TencentRedirectUrl,
 * which returns a redirect link for a document.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.GetShiMo2TencentRedirectUrlRequest
import com.ixtavan.tata.common.data.vo.GetShiMo2TencentRedirectUrlResponse
import com.ixtavan.tata.common.data.vo.GetUrlDetailRequest
import com.ixtavan.tata.common.data.vo.GetUrlDetailResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The two paths use different service prefixes, both relative to the base URL, and each method
 * returns an Observable that sends its request on subscription.
 */
interface WebUrlApi {

    /**
     * 获取链接详情
     */
    @POST("ei-im-logic/url/getDetail")
    fun getUrlDetail(@Body getUrlDetailRequest: GetUrlDetailRequest): Observable<GetUrlDetailResponse>

    /**
     * 获取石墨文档转腾讯文档的跳转链接
     */
    @POST("ei-doc-service/open/getShimo2TencentRedirectUrl")
    fun getShiMo2TencentRedirectUrl(@Body getShiMo2TencentRedirectUrlRequest: GetShiMo2TencentRedirectUrlRequest): Observable<GetShiMo2TencentRedirectUrlResponse>
}
