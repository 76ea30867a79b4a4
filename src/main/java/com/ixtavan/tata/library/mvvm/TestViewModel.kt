/*
 * Sample view model built by TestViewModelFactory from two integers and a string id.
 */
package com.ixtavan.tata.library.mvvm

class TestViewModel(
        repository1: Int,
        repository2: Int,
        id: String) : BaseViewModel() {

    fun foo() {

    }
}
