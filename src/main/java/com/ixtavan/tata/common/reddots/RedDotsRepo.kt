/*
 * Fetches red-dot counts through one shared, lazily created Retrofit service and unwraps the
 * response envelope into RedDotsData.
 */
package com.ixtavan.tata.common.reddots

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class RedDotsRepo {
    companion object {
        @JvmStatic
        val instance by lazy { RedDotsRepo() }
    }

    /**
     * Built on the first call to redPointTips, not when the repository is created.
     */
    private val api by lazy {
        BackendService.instance.createService(RedDotsApi::class.java)
    }

    fun redPointTips(): Observable<RedDotsData> {
        return api.redPointTips().compose(ApiTransformer()).map {
            it.data
        }
    }
}
