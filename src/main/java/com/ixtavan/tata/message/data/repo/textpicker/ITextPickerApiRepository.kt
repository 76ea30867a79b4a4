/*
 * Contract for sending one multipart file part and getting back a list of strings.
 */
package com.ixtavan.tata.message.data.repo.textpicker

import io.reactivex.Observable
import okhttp3.MultipartBody

interface ITextPickerApiRepository {

    fun textPicker(file: MultipartBody.Part): Observable<List<String>>

}
