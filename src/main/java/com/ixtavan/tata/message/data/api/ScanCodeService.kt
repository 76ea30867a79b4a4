/*
 * Resolves a scanned code with a GET to a URL given at call time. It returns a Retrofit Call that
 * the caller must execute or enqueue.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.data.ScanCodeBean

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ScanCodeService {

    @GET
    fun parseUrl(@Url url: String): Call<ScanCodeBean>

}
