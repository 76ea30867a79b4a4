/*
 * ViewModel taking three constructor values it does not store.
 */
package com.ixtavan.ei.common.mvvm

class TestViewModel(repository1: Int, repository2: Int, id: String) :
    BaseViewModel() {
    fun foo() {
    }
}
