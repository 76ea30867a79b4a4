package com.ixtavan.tata.message.viewmodel.textpicker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.textpicker.ITextPickerApiRepository

class TextPickerViewModelFactory(private val repository: ITextPickerApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TextPickerViewModel(repository) as T
    }
}
