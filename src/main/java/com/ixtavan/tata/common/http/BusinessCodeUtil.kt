package com.ixtavan.tata.common.http

import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.showToast

object BusinessCodeUtil {

    /**
     * What both API transformers do with a failed request: a backend code goes to handleBusinessCode, anything else
     * (no answer, a broken one) is a connection failure, told only when errorToast asks.
     */
    fun handleError(throwable: Throwable, errorToast: Boolean) {
        if (throwable is ApiException) {
            handleBusinessCode(throwable, errorToast)
        } else if (errorToast) {
            showToast(R.string.common_connect_fail)
        }
    }

    /**
     * errorToast only matters for codes not listed below. Listed codes show the message or stay
     * silent whatever the flag says.
     */
    fun handleBusinessCode(apiException: ApiException, errorToast: Boolean = false) {
        when (apiException.code) {
            // These codes show the server message, if there is one, and then call reLogin.
            403, 120010 -> {
                apiException.msg?.let { showToast(it) }
                AuthManager.instance.reLogin()
            }
            111 -> {
                apiException.msg?.let { showToast(it) }
                AuthManager.instance.reLogin()
            }
            120015 -> {
                // handled silently, no toast
            }
            120018 -> {
                // handled silently, no toast
            }
            120001, 120004, 120002 -> {
                apiException.msg?.let { showToast(it) }
            }
            100001, 100000 -> {
                apiException.msg?.let { showToast(it) }
            }
            else -> {
                if (errorToast) {
                    apiException.msg?.apply { showToast(this) }
                }
            }
        }
    }
}
