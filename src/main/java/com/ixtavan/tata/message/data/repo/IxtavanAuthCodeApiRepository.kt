/*
 * Fetches an auth code string from QueryAuthCodeApi. The request is built from the app version
 * name and the current user's display number and name. One lazily built instance is shared through
 * the companion.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.utils.AppUtils
import com.ixtavan.tata.message.data.api.QueryAuthCodeApi
import com.ixtavan.tata.message.data.vo.GetAuthCodeRequest

import io.reactivex.Observable

class IxtavanAuthCodeApiRepository {

    private val teamApi: QueryAuthCodeApi by lazy {
        BackendService.instance.createService(QueryAuthCodeApi::class.java)
    }

    companion object {
        /**
         * Without this, the property getter would also compile to getInstance() and clash with the
         * function below.
         */
        @get:JvmName("instance")
        val instance: IxtavanAuthCodeApiRepository by lazy { IxtavanAuthCodeApiRepository() }
        fun getInstance() = instance
    }

    /**
     * User fields are read when this method is called, not when the Observable is subscribed, and
     * it uses ApiTransformer's no-argument form.
     */
    fun getIxtavanAuthCode(): Observable<String> {
        return teamApi.getIxtavanAuthCode(
            GetAuthCodeRequest(
                "LingXi-android-ei-${AppUtils.getVerName(AppConfig.application)}",
                AuthManager.instance.currentUserInfo.displayNumber,
                AuthManager.instance.currentUserInfo.name
            )
        )
            .compose(ApiTransformer())
            .map {
                // Emits only the data field as the code.
                it.data
            }
    }
}
