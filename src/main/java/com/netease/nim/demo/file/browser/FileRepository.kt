/*
 * Wraps FileApi in a lazily created singleton. The Retrofit service is built from BackendService
 * on first use, not at construction. Each method builds a FileInfo from its arguments and passes
 * the raw Observable through ApiTransformer before returning it.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

class FileRepository{

    companion object {
        private const val TAG = "FileRepository"

        @JvmStatic
        val instance: FileRepository by lazy { FileRepository() }
    }

    private val api: FileApi by lazy { BackendService.getInstance().createService(FileApi::class.java) }

    fun getQuickUploadInfo(fileName: String, fileMd5: String):Observable<HttpResponse<FileInfo>> {
        // The lookup leaves fileUrl null; only the add call sends a URL.
        return api.getQuickUploadInfo(FileInfo(fileName =fileName,fileMd5 =fileMd5 ))
            .compose(ApiTransformer())
    }

    fun addQuickUploadInfo(fileName: String, fileMd5: String,fileUrl: String):Observable<Any> {
        return api.addQuickUploadInfo(FileInfo(fileName =fileName,fileMd5 =fileMd5,fileUrl =fileUrl ))
            .compose(ApiTransformer())
    }
}
