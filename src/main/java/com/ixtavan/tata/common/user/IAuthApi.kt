/*
 * Declares authentication and session endpoints as a Retrofit service whose calls return RxJava
 * Observables, so a request is sent only when the Observable is subscribed. Most are POSTs with no
 * body. login and refresh both post form-encoded fields to the same token path, one with username
 * and password and the other with a refresh token, and both yield LoginResponse. isExternalDomain
 * sends a map as the request body and gets a Boolean payload. LaunchPageManager builds an instance
 * through BackendService.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.data.vo.LaunchPageListResponse
import com.ixtavan.tata.common.data.vo.NavigationInfoResponse
import com.ixtavan.tata.common.data.vo.TrtcUserSigResponse
import com.ixtavan.tata.common.http.HttpNoDataResponse
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IAuthApi {
    /**
     * 获取用户信息
     */
    @POST("ei-oauth/m/oauth/getCurrentUserInfo")
    fun getCurrentUserInfo(): Observable<CurrentUserInfoResponse>

    /**
     * 获取Keys
     */
    @POST("ei-im-logic/m/sessionInfo/decryptKeys")
    fun getDecryptKeys(): Observable<HttpResponse<HashMap<String, String>>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under any
     * path in the base URL. getLaunchPages does the same, while the other paths are relative.
     */
    @POST("/ei-serve-management-logic/navigation/m/getNavigationInfo")
    fun getNavigationInfo(): Observable<NavigationInfoResponse>

    /**
     * 上报版本信息
     */
    @POST("ei-oauth/users/version")
    fun reportVersionToServer(): Observable<HttpNoDataResponse>

    /**
     * 获取启动页
     */
    @POST("/ei-organization-logic/m/launch/getLaunchPageList")
    fun getLaunchPages(): Observable<LaunchPageListResponse>

    /**
     * 登出
     */
    @POST("ei-oauth/users/logout")
    fun logout(): Observable<HttpNoDataResponse>

    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST("ei-oauth/oauth/token")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grant_type: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Observable<LoginResponse>

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("ei-oauth/oauth/token")
    fun refresh(
        @Field("grant_type") grant_type: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String
    ): Observable<LoginResponse>

    /**
     * 判断是否是外部用户
     */
    @POST("ei-oauth/m/oauth/open/isExternalDomain")
    fun isExternalDomain(@Body username: HashMap<String, String>): Observable<HttpResponse<Boolean>>

    /**
     * 获取腾讯云签名
     */
    @POST("ei-im-logic/m/tencentTRTC/getUserSig")
    fun getUserSig(): Observable<TrtcUserSigResponse>

    /**
     * Sends no body. The reply's data is a map from string keys to RemarkPersonBean, wrapped in
     * GetPersonResponse.
     */
    @POST("ei-organization-logic/m/personalSpecialSetting/getPesons")
    fun getPersons(): Observable<GetPersonResponse>
}
