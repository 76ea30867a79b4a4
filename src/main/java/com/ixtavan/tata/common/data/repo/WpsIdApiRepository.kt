/*
 * Requests a preview URL for a remote file from the backend. One shared instance is reachable from
 * Kotlin as instance and from Java as getInstance(), and the FilePreviewApi service behind it is
 * built on first use.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.FilePreviewApi
import com.ixtavan.tata.common.data.vo.FilePreviewRequest
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

@Suppress("MemberVisibilityCanBePrivate")
class WpsIdApiRepository {


    companion object {
        @get:JvmName("instance")
        val instance: WpsIdApiRepository by lazy { WpsIdApiRepository() }

        @JvmStatic
        fun getInstance() = instance
    }

    private val sessionApi by lazy {
        BackendService.getInstance().createService(FilePreviewApi::class.java)
    }

    @JvmOverloads
    fun getHttpFilePreviewUrl(
        url: String,
        fileName: String,
        fileFormat: String,
        targetFileFormat: String,
        fileSize: Long = 0L
    ): Observable<String> {
        // The target format is lowercased before sending, so "PDF" and "pdf" produce the same
        // request. Java callers can use the shorter overload from @JvmOverloads, which sends a
        // fileSize of 0. ApiTransformer runs before the response's data field is emitted.
        return sessionApi.getHttpFilePreviewUrl(
            FilePreviewRequest(
                url,
                fileName,
                fileFormat,
                targetFileFormat.lowercase(),
                fileSize
            )
        ).compose(ApiTransformer())
            .map { it.data }
    }

}
