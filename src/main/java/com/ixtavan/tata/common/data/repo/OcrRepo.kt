/*
 * Turns an image URL into a list of strings through the backend OcrApi service, exposed through
 * one lazily created shared instance.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.OcrApi
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class OcrRepo {

    private val api by lazy {
        BackendService.getInstance().createService(OcrApi::class.java)
    }

    fun getText(picUrl: String): Observable<List<String>> {
        // Unwraps the response's data field after ApiTransformer has run.
        return api.getText(picUrl).compose(ApiTransformer(true)).map { it.data }
    }

    companion object {
        val instance by lazy { OcrRepo() }
    }
}
