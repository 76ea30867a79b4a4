/*
 * Passes a multipart file part from the UI layer to the injected text-picker repository and
 * returns the repository's observable list of strings without changing it.
 */
package com.ixtavan.tata.message.viewmodel.textpicker

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.textpicker.ITextPickerApiRepository
import io.reactivex.Observable
import okhttp3.MultipartBody

class TextPickerViewModel(private val textPickerApiRepository: ITextPickerApiRepository) : BaseViewModel() {
    fun textPicker(file: MultipartBody.Part):Observable<List<String>> {
        return textPickerApiRepository.textPicker(file)
    }
}
