/*
 * Dismiss callback receiving an action code and the dismissed dialog.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface

interface DialogFragmentDismissListener {
    fun onDismiss(action:Int,dialog: DialogInterface)
}
