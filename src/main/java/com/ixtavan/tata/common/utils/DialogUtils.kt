/*
 * Builds and shows dialogs for an Activity: one-button alerts, two-button confirm dialogs (plain,
 * with a checkbox, or returning typed text), a bottom action list and a prompt dialog. Most
 * builders first return early when the activity is finishing. They then inflate a layout, fill its
 * text views and put it in a Dialog styled with dialog_submit and no title bar. Their buttons
 * report the click to Tracker, dismiss the dialog and then call the caller's listener. The create
 * functions return a configured Dialog (or null) without showing it, and the show functions
 * display one at once; no state is kept between calls.
 */
package com.ixtavan.tata.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import com.ixtavan.tata.common.R
import com.bytedance.applog.tracker.Tracker

object DialogUtils {

    /**
     * 公用dialog
     */
    fun createAlertDialog(
        context: Activity,
        clickListener: View.OnClickListener?,
        title: String,
        isCancel: Boolean,
        positiveStr: String
    ): Dialog? {
        // Returns null instead of building a dialog on an activity that is finishing, so callers
        // must handle null, as showAlertDialog does with a safe call.
        if (context.isFinishing) {
            return null
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        // Inflated with a null root, so the root's layout_ parameters are not applied; the
        // window's size is set explicitly below instead.
        val layout = inflater.inflate(R.layout.layout_dialog, null)
        val btnOK = layout.findViewById<TextView>(R.id.dialog_btn_positive)
        val tv = layout.findViewById<TextView>(R.id.dialog_tv_msg)
        tv.text = title
        btnOK.text = positiveStr
        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        // Window features must be requested before setContentView, or the platform throws, so this
        // call has to stay ahead of the content being set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Full width and content height, centred; with setCanceledOnTouchOutside(false), only the
        // back key (when isCancel is true) or the button can close it.
        mDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(layout)
        mDialog.setCancelable(isCancel)
        // Order per click: record with Tracker, dismiss, then notify the caller with the button
        // view; a null clickListener still dismisses.
        btnOK.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            clickListener?.onClick(it)
        }
        return mDialog
    }

    /**
     * 公用dialog
     */
    fun showAlertDialog(
        context: Activity,
        clickListener: View.OnClickListener?,
        title: String,
        isCancel: Boolean
    ) {
        // Convenience overload whose button label is the R.string.ok resource text.
        showAlertDialog(context, clickListener, title, isCancel, context.getString(R.string.ok))
    }

    /**
     * 公用dialog
     */
    fun showAlertDialog(
        context: Activity,
        clickListener: View.OnClickListener?,
        title: String,
        isCancel: Boolean,
        positiveStr: String
    ) {
        if (context.isFinishing) {
            return
        }
        // createAlertDialog repeats the finishing check, so a null result simply means nothing is
        // shown.
        createAlertDialog(context, clickListener, title, isCancel, positiveStr)?.show()
    }

    /**
     * 自定义Dialog
     */
    fun createDialog(context: Activity, dialogView: View): Dialog? {
        // The caller supplies the whole view and no buttons are wired here, so the caller's own
        // views must dismiss the returned dialog; it ignores the back key and outside touches.
        if (context.isFinishing) {
            return null
        }
        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setGravity(Gravity.CENTER)
        // Dim amount runs from 0 (no darkening) to 1 (fully black), so 0.2 lightly shades the
        // activity behind.
        mDialog.window?.setDimAmount(0.2f)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(dialogView)
        mDialog.setCancelable(false)
        return mDialog
    }

    /**
     * submit_dialog
     */
    fun createSubmitDialog(
        context: Activity,
        title: String?,
        content: String,
        submitButtonStr: String,
        cancelButtonStr: String,
        submitButtonListener: View.OnClickListener,
        cancelButtonListener: View.OnClickListener?
    ): Dialog? {
        if (context.isFinishing) {
            return null
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_submit_dialog, null)
        val submitButton = view.findViewById<TextView>(R.id.dialog_btn_positive)
        val cancelButton = view.findViewById<TextView>(R.id.dialog_btn_cancel)
        val titleText = view.findViewById<TextView>(R.id.dialog_tv_title)
        val contentText = view.findViewById<TextView>(R.id.dialog_tv_msg)
        // TextUtils.isEmpty treats both null and "" as empty; then the title row is hidden and the
        // message is drawn bold instead.
        if (TextUtils.isEmpty(title)) {
            titleText.visibility = View.GONE
            contentText.typeface = Typeface.DEFAULT_BOLD
        } else {
            titleText.text = title
            titleText.visibility = View.VISIBLE
        }
        contentText.text = content
        submitButton.text = submitButtonStr
        cancelButton.text = cancelButtonStr

        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.window?.setDimAmount(0.2f)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(view)
        // Not cancelable, so only the two buttons close it, and each of them dismisses before any
        // listener runs.
        mDialog.setCancelable(false)
        submitButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            submitButtonListener.onClick(it)
        }
        cancelButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            // The cancel listener is optional; the dialog is dismissed either way.
            cancelButtonListener?.onClick(it)
        }
        return mDialog
    }


    /**
     * submit_dialog
     */
    @JvmStatic
    fun createSubmitWithCheckBoxDialog(
        context: Activity,
        title: String?,
        content: String,
        submitButtonStr: String,
        cancelButtonStr: String,
        checkBoxStr: String,
        checkBoxDefault: Boolean,
        submitButtonListener: View.OnClickListener,
        cancelButtonListener: View.OnClickListener?
    ): Dialog? {
        if (context.isFinishing) {
            return null
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_submit_with_cb_dialog, null)
        val submitButton = view.findViewById<TextView>(R.id.dialog_btn_positive)
        val cancelButton = view.findViewById<TextView>(R.id.dialog_btn_cancel)
        val titleText = view.findViewById<TextView>(R.id.dialog_tv_title)
        val contentText = view.findViewById<TextView>(R.id.dialog_tv_msg)
        val cb = view.findViewById<CheckBox>(R.id.dialog_cb)
        val cbDescriptionText = view.findViewById<TextView>(R.id.dialog_tv_checkBoxDescription)
        // Same title and bold-message rule as createSubmitDialog.
        if (TextUtils.isEmpty(title)) {
            titleText.visibility = View.GONE
            contentText.typeface = Typeface.DEFAULT_BOLD
        } else {
            titleText.text = title
            titleText.visibility = View.VISIBLE
        }
        contentText.text = content
        cbDescriptionText.text = checkBoxStr
        // The checkbox starts in the caller's state; its current state is read only when submit is
        // pressed.
        cb.isChecked = checkBoxDefault
        submitButton.text = submitButtonStr
        cancelButton.text = cancelButtonStr

        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(view)
        mDialog.setCancelable(false)
        submitButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            // 将CheckBox返回作为tag
            it.tag = cb.isChecked
            // The listener should read view.tag as a Boolean, e.g. true if the box was ticked at
            // the moment of the click; the cancel button gets no tag.
            submitButtonListener.onClick(it)
        }
        cancelButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            cancelButtonListener?.onClick(it)
        }
        return mDialog
    }

    /**
     * submit_dialog
     */
    @JvmStatic
    @JvmOverloads
    fun showSubmitDialog(
        context: Activity,
        title: String?,
        content: String,
        submitButtonStr: String,
        cancelButtonStr: String,
        submitButtonListener: View.OnClickListener,
        cancelButtonListener: View.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        if (context.isFinishing) {
            return
        }
        // The dismiss listener is attached before show and fires on every dismissal, including
        // those triggered by both buttons; passing null leaves none.
        createSubmitDialog(context, title, content, submitButtonStr, cancelButtonStr, submitButtonListener, cancelButtonListener)?.run {
            setOnDismissListener(dismissListener)
            show()
        }
    }

    /**
     * submit_dialog
     */
    @JvmStatic
    @JvmOverloads
    fun showSubmitWithCheckBoxDialog(
        context: Activity,
        title: String?,
        content: String,
        submitButtonStr: String,
        cancelButtonStr: String,
        checkBoxStr: String,
        checkBoxDefault: Boolean,
        submitButtonListener: View.OnClickListener,
        cancelButtonListener: View.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        if (context.isFinishing) {
            return
        }
        // Same flow as showSubmitDialog; the checkbox state reaches submitButtonListener through
        // the button's tag.
        createSubmitWithCheckBoxDialog(context, title, content, submitButtonStr, cancelButtonStr, checkBoxStr, checkBoxDefault, submitButtonListener, cancelButtonListener)?.run {
            setOnDismissListener(dismissListener)
            show()
        }

    }

    /**
     * 设备确认dialog，确认时返回输入内容
     */
    fun showDeviceConfirmDialog(
        context: Activity,
        title: String?,
        content: String,
        submitButtonStr: String,
        cancelButtonStr: String,
        submitButtonListener: DeviceConfirmClickListener,
        cancelButtonListener: View.OnClickListener?
    ) {
        // Unlike the create functions, this builds and shows in one go and returns nothing, so the
        // caller cannot dismiss the dialog except through its buttons.
        if (context.isFinishing) {
            return
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_edit_dialog, null)
        val submitButton = view.findViewById<TextView>(R.id.dialog_btn_positive)
        val cancelButton = view.findViewById<TextView>(R.id.dialog_btn_cancel)
        val titleText = view.findViewById<TextView>(R.id.dialog_tv_title)
        val contentText = view.findViewById<TextView>(R.id.dialog_tv_msg)
        // The same empty-title rule: the title is hidden and the message is bolded.
        if (TextUtils.isEmpty(title)) {
            titleText.visibility = View.GONE
            contentText.typeface = Typeface.DEFAULT_BOLD
        } else {
            titleText.text = title
            titleText.visibility = View.VISIBLE
        }
        // The message view is prefilled with content and is also the field read back on submit.
        contentText.text = content
        submitButton.text = submitButtonStr
        cancelButton.text = cancelButtonStr

        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(view)
        mDialog.setCancelable(false)
        submitButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            // The listener gets the view's text at click time with surrounding whitespace trimmed,
            // e.g. "  AB12 " becomes "AB12"; an untouched field returns the trimmed content.
            submitButtonListener.onClick(it, contentText.text.toString().trim())
        }
        cancelButton.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            cancelButtonListener?.onClick(it)
        }
        mDialog.show()
        // Focus is requested after show, once the view is inside the dialog's window.
        contentText.requestFocus()
    }

    /**
     * Callback for showDeviceConfirmDialog, receiving the clicked button and the trimmed text.
     */
    interface DeviceConfirmClickListener {
        fun onClick(view: View, did: String)
    }

    /**
     * 创建进度条嵌入Dialog
     *
     * @param isCancel      是否可以手动取消
     * @param iconImage     图标
     * @param callBack      取消时候的监听
     */
    @JvmStatic
    @JvmOverloads
    fun createPromptDialog(context: Activity, msg: String?, isCancel: Boolean = true
                           , iconImage: Int = com.ixtavan.tata.library.R.drawable.library_toast_loading
                           , callBack: OnCancelCallback? = null): PromptDialog =
        PromptDialog(context, msg, iconImage, isCancel, callBack)

    /**
     * bottom_dialog for default cancel_btn
     */
    @JvmStatic
    @JvmOverloads
    fun showCommonBottomDialog(
        context: Activity,
        map: LinkedHashMap<String, View.OnClickListener>,
        specialColorMap: Map<String, Int> = mapOf()
    ) {
        // Here the dialog uses the plain Dialog class with the dialog_bottom_style style.
        if (context.isFinishing) {
            return
        }
        val dialog = Dialog(context, R.style.dialog_bottom_style)
        val contentView = LayoutInflater.from(context).inflate(R.layout.common_bottom_dialog, null)
        val viewGroup = contentView.findViewById<ViewGroup>(R.id.viewGroup)
        // A LinkedHashMap iterates in insertion order, but each row is added at index 0, so the
        // children end up reversed: entries A, B, C become rows C, B, A.
        val entrySet = map.entries.iterator()
        while (entrySet.hasNext()) {
            val entry = entrySet.next()
            val itemView = View.inflate(context, R.layout.common_bottom_dialog_item, null)
            val tvName = itemView.findViewById<TextView>(R.id.tvName)
            tvName.text = entry.key
            // Values are colour ints passed straight to setTextColor, not resource ids; labels
            // missing from the map keep the layout's colour.
            specialColorMap[entry.key]?.let {
                tvName.setTextColor(it)
            }
            tvName.setOnClickListener {
                Tracker.onClick(it)
                // Unlike the other dialogs, the entry's listener runs before the dialog is
                // dismissed.
                entry.value.onClick(it)
                dialog.dismiss()
            }
            // Only the last entry gets this background; after the reversal it is the first child
            // of viewGroup. An empty map adds no rows, leaving just the cancel button.
            if (!entrySet.hasNext()) {
                tvName.background = tvName.resources.getDrawable(R.drawable.common_top_item_pressed)
            }
            viewGroup.addView(itemView, 0)
        }
        // The cancel button only dismisses; no caller callback is invoked.
        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            Tracker.onClick(it)
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
        // Size and position are set only if the dialog has a window; otherwise it shows with the
        // style's defaults.
        val window = dialog.window
        if (window != null) {
            window.setDimAmount(0.2f)
            window.setGravity(Gravity.BOTTOM)
            val attributes = window.attributes
            attributes.x = 0
            attributes.y = 0
            // Width is the full screen width in pixels from the display metrics.
            attributes.width = context.resources.displayMetrics.widthPixels
            // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's natural
            // height, which becomes the window's height.
            contentView.measure(0, 0)
            attributes.height = contentView.measuredHeight
            window.attributes = attributes
        }
        dialog.show()
    }

    /**
     * A one-button alert with a title and an optional message, shown immediately; it returns no
     * Dialog to the caller.
     */
    fun showIconAlertDialog(
        context: Activity,
        clickListener: View.OnClickListener?,
        title: String,
        msg: String?,
        isCancel: Boolean,
        positiveStr: String
    ) {
        if (context.isFinishing) {
            return
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val layout = inflater.inflate(R.layout.layout_icon_dialog, null)
        val btnOK = layout.findViewById<TextView>(R.id.dialog_btn_positive)
        val tvTitle = layout.findViewById<TextView>(R.id.dialog_tv_title)
        val tvMsg = layout.findViewById<TextView>(R.id.dialog_tv_msg)
        tvTitle.text = title
        // A null or empty msg hides the message view entirely.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.visibility = View.GONE
        } else {
            tvMsg.text = msg
            tvMsg.visibility = View.VISIBLE
        }
        btnOK.text = positiveStr
        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(layout)
        // When isCancel is true, the back key closes the dialog without calling clickListener.
        mDialog.setCancelable(isCancel)
        btnOK.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            clickListener?.onClick(it)
        }
        mDialog.show()
    }

    /**
     * A two-button alert shown immediately, with its own layout and view ids; both listeners are
     * optional and each button dismisses before notifying.
     */
    fun showTipsAlertDialog(
        context: Activity,
        title: String,
        msg: String?,
        submitButtonStr: String,
        cancelButtonStr: String,
        submitButtonListener: View.OnClickListener?,
        cancelButtonListener: View.OnClickListener?,
        isCancel: Boolean
    ) {
        if (context.isFinishing) {
            return
        }
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val layout = inflater.inflate(R.layout.layout_tips_dialog, null)
        val btnOK = layout.findViewById<TextView>(R.id.tipsDialogOK)
        val btnCancel = layout.findViewById<TextView>(R.id.tipsDialogCancel)
        val tvTitle = layout.findViewById<TextView>(R.id.tipsDialogTitle)
        val tvMsg = layout.findViewById<TextView>(R.id.tipsDialogMsg)
        tvTitle.text = title
        if (TextUtils.isEmpty(msg)) {
            tvMsg.visibility = View.GONE
        } else {
            tvMsg.text = msg
            tvMsg.visibility = View.VISIBLE
        }
        btnOK.text = submitButtonStr
        btnCancel.text = cancelButtonStr
        val mDialog = object : Dialog(context, R.style.dialog_submit) {}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog.window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog)
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setContentView(layout)
        // When isCancel is true, the back key cancels without calling either listener, so callers
        // cannot count on one of them running.
        mDialog.setCancelable(isCancel)
        btnOK.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            submitButtonListener?.onClick(it)
        }
        btnCancel.setOnClickListener {
            Tracker.onClick(it)
            mDialog.dismiss()
            cancelButtonListener?.onClick(it)
        }
        mDialog.show()
    }
}
