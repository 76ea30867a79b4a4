/*
 * Callback that PromptDialog calls through dismiss() when the dialog is cancelled.
 */
package com.ixtavan.tata.common.utils

interface OnCancelCallback {
    fun dismiss()
}
