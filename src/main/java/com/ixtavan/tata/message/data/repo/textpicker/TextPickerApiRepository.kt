/*
 * Puts the backend text picker endpoint behind its interface as a lazily created singleton. Each
 * call sends one multipart file part, passes the response through ApiTransformer, and emits only
 * the string list from the response's data field.
 */
package com.ixtavan.tata.message.data.repo.textpicker

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.TextPickerApi
import io.reactivex.Observable
import okhttp3.MultipartBody

class TextPickerApiRepository : ITextPickerApiRepository {
    companion object {
        val instance: ITextPickerApiRepository by lazy { TextPickerApiRepository() }
    }

    /**
     * The service is created from BackendService on first access, not when the repository is
     * constructed.
     */
    private val textPickerApi: TextPickerApi by lazy {
        BackendService.instance.createService(TextPickerApi::class.java)
    }

    override fun textPicker(file: MultipartBody.Part): Observable<List<String>> {
        return textPickerApi.textPicker(file)
            .compose(ApiTransformer(true))
            .map { it.data }
    }
}
