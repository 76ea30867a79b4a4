/*
 * Builds a centered, non-cancelable dialog from a fixed layout with one message and two buttons.
 * Callers set the text and click handlers for these afterward. The window background and
 * wrap-content size are set before the content view is set, and each setter looks up its view by
 * id in that layout.
 */
package com.ixtavan.tata.common.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixtavan.tata.common.R

class BlueAlertDialog(context: Context) : Dialog(context) {

    init {
        window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.common_record_alert_dialog)
        // Back press and outside taps do not close it, so it goes away only when a caller calls
        // dismiss, for example from a button listener.
        setCancelable(false)
    }

    fun setMessage(msg: String) {
        val tvMsg = findViewById<TextView>(R.id.dialog_tv_msg)
        tvMsg.text = msg
    }

    fun setPositiveButton(text: String, onClick: View.OnClickListener) {
        val btnPositive = findViewById<TextView>(R.id.dialog_btn_positive)
        btnPositive.text = text
        btnPositive.setOnClickListener(onClick)
    }

    fun setNegativeButton(text: String, onClick: View.OnClickListener) {
        val btnCancel = findViewById<TextView>(R.id.dialog_btn_cancel)
        btnCancel.text = text
        btnCancel.setOnClickListener(onClick)
    }
}
