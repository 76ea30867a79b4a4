/*
 * Single no-argument callback for a click on a dialog.
 */
package com.ixtavan.tata.common.guide

interface OnDialogClickListener {
    fun onDialogClick()
}
