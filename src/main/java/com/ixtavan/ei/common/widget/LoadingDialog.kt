/*
 * Loading dialog created and shown through showDialog. showDialog applies the LoadingDialog theme
 * and layout, shows or hides the message view, blocks dismissal by outside touch, centres the
 * window with a light dim, and returns the dialog already shown so the caller can dismiss it.
 */
package com.ixtavan.ei.common.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ixtavan.ei.library.R

class LoadingDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    companion object {
        fun showDialog(context: Context, cancelable: Boolean): LoadingDialog {
            return showDialog(context, null, cancelable)
        }

        fun showDialog(context: Context, message: CharSequence?, cancelable: Boolean): LoadingDialog {
            val dialog = LoadingDialog(context, R.style.LoadingDialog)
            dialog.setContentView(R.layout.loading_dialog)
            // A null, empty or whitespace-only message hides the text view entirely.
            if (message.isNullOrBlank()) {
                dialog.findViewById<View>(R.id.tv_load_msg)?.visibility = View.GONE
            } else {
                dialog.findViewById<View>(R.id.tv_load_msg)?.visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tv_load_msg)?.text = message
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(cancelable)
            dialog.window?.attributes?.gravity = Gravity.CENTER
            // The attributes are assigned back to the window so that the dimAmount change takes
            // effect.
            val lp = dialog.window?.attributes
            lp?.dimAmount = 0.2f
            dialog.window?.attributes = lp
            dialog.show()
            return dialog
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }
}
