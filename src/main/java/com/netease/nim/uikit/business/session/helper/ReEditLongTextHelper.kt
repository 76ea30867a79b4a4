/*
 * Holds an activity and a session id and type, and offers two entry points that each log their
 * input and show a prompt dialog with the loading drawable on that activity.
 */
package com.netease.nim.uikit.business.session.helper

import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R

class ReEditLongTextHelper(val activity: BaseActivity, var sessionId: String, var sessionType: Int) {

    companion object {
        private const val TAG = "ReEditLongTextHelper"
    }

    /**
     * The session fields are read at call time, so reassigning them changes what later calls log.
     */
    fun reEditLongTextMsg(revokeDocumentId: String) {
        Blog.d(TAG, "reEditLongTextMsg() called with: sessionId = $sessionId, sessionType = $sessionType, revokeDocumentId = $revokeDocumentId")
        DialogUtils.createPromptDialog(activity,"",false, R.drawable.library_toast_loading).show()
    }

    fun handleInputMaxLength(inputStr: String) {
        Blog.d(TAG, "handleInputMaxLength() called inputStrLength = ${inputStr.length}")
        DialogUtils.createPromptDialog(activity,"",false, R.drawable.library_toast_loading).show()
    }

}
