/*
 * Declares the Retrofit contract for fetching the server config. The repository method takes no
 * arguments, but the service method needs the app key as a path segment.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.model.NEServerConfig
import com.netease.yunxin.kit.roomkit.impl.model.NEResult

import retrofit2.http.GET
import retrofit2.http.Path

/** 初始化数据存储 */
interface InitRepository : RetrofitRepository<InitRepository.RetrofitInitService> {
    suspend fun fetchSkuEnv(): NEResult<NEServerConfig>

    /**
     * Reports RetrofitInitService as the service Class, matching the type argument given to
     * RetrofitRepository.
     */
    override fun getServiceType(): Class<RetrofitInitService> {
        return RetrofitInitService::class.java
    }

    interface RetrofitInitService {
        /** 初始化数据 */
        @GET("scene/apps/{appKey}/v1/skuEnv")
        suspend fun fetchSkuEnv(
                @Path("appKey") appKey: String
        ): NEResult<NEServerConfig>
    }
}
