/*
 * Adds a send-long-text entry to a chat's action panel. On click it shows a loading dialog, gets
 * the note provider by ARouter path and asks it for the session's long-text document id. When an
 * id comes back, it opens the note editor in send-long-text mode.
 */
package com.netease.nim.uikit.business.session.actions

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.GetLongTextDocumentIdCallBack
import com.ixtavan.tata.common.provider.IAINoteProvider
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.message.R

class LongTextAction : BaseAction(R.drawable.message_icon_send_long_text, R.string.message_send_long_text) {


    override fun onClick() {
        val context = container.activity
        val promptDialog = DialogUtils.createPromptDialog(context, "", false, R.drawable.library_toast_loading)
        promptDialog.show()
        // The navigation result is cast with as, so a provider must be registered at this path or
        // the click throws.
        val iAINoteProvider = ARouter.getInstance()
            .build("/ainote/provider").navigation() as IAINoteProvider

        val accountId: String = container.account

        iAINoteProvider.getLongTextDocumentIdOfSession(accountId, container.sessionType.value, object : GetLongTextDocumentIdCallBack {
            override fun callBack(documentId: String) {
                // The dialog is dismissed before the id check, so it closes whether or not an id
                // was found. An empty id opens nothing.
                promptDialog.dismiss()
                if (documentId.isNotEmpty())
                    SkipUtils.getInstance().skipToAINoteEditSendLongTextMode(container.activity, documentId, container.account, container.sessionType.value)
            }
        })

    }
}
