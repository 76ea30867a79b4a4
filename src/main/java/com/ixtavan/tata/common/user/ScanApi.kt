/*
 * Retrofit service for QR-code login. qrcodeLogin posts credentials with a qrcodeId, while
 * qrcodeAgree and qrcodeCancel post the qrcodeId alone. requestLxInternal fetches a
 * caller-supplied address.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.data.LxInternalData
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ScanApi {
    @FormUrlEncoded
    @POST("ei-oauth/oauth/qrcode")//扫码登录
    fun qrcodeLogin(
        @Field("username") username: String?,
        @Field("qrcodeId") qrcodeId: String?, @Field("grant_type") grant_type: String?,
        @Field("client_id") clientId: String?,
        @Field("client_secret") clientSecret: String?
    ): Observable<HttpResponse<Any?>>

    @FormUrlEncoded
    @POST("ei-oauth/oauth/qrcodeAgree")//二维码确认
    fun qrcodeAgree(@Field("qrcodeId") qrcodeId: String?): Observable<HttpResponse<Any?>>

    @FormUrlEncoded
    @POST("ei-oauth/oauth/qrcodeCancel")//二维码取消
    fun qrcodeCancel(@Field("qrcodeId") qrcodeId: String?): Observable<HttpResponse<Any?>>

    @GET
    fun requestLxInternal(@Url url: String?): Observable<LxInternalData>
}
