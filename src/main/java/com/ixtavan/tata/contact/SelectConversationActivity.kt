package com.ixtavan.tata.contact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.Constant
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.module.Container
import com.netease.nim.uikit.business.session.module.ModuleProxy
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent
import com.netease.nim.uikit.business.session.module.list.ForwardMessagePrompt
import com.netease.nim.uikit.common.ui.dialog.MsgForwardDialog
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Proxy

/**
 * 选择会话: the recent P2P and team sessions, one or several picked. Callers that bring messages
 * (selectMessageList: forwards, a share from another app, a shared meeting) confirm them on
 * MsgForwardDialog and the messages go to the picked sessions; the session group brings the sessions
 * it has (selectedSessionList) and gets the picked ones back under the same key. Either way the
 * result is RESULT_OK.
 */
@Route(path = "/contact/select/conversation")
class SelectConversationActivity : SelectActivity() {

    @Suppress("UNCHECKED_CAST")
    private val messages by lazy { intent.getSerializableExtra(Constant.FORWARD_KEY_SELECT_MSG_LIST) as? ArrayList<IMMessage> }

    private val selected by lazy {
        (ARouter.getInstance().build("/contact/forward/selected").navigation() as ConversationServiceImpl).selected
    }

    override fun getTitle(context: Context): String = context.getString(R.string.contact_select_conversation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selected.clear()
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(Constant.KEY_SELECTED_SESSION_LIST) as? ArrayList<RecentPersonBean>)?.let { selected.addAll(it) }
        confirmView.isEnabled = selected.isNotEmpty()
        listRecentSessions(selected, { true }) { confirmView.isEnabled = selected.isNotEmpty() }
    }

    override fun confirm() {
        val picked = ArrayList(selected)
        val messages = messages
        if (messages == null) {
            setResult(RESULT_OK, Intent().putExtra(Constant.KEY_SELECTED_SESSION_LIST, picked))
            finish()
            return
        }
        val merge = intent.getBooleanExtra(Constant.FORWARD_KEY_IS_MERGE_FORWARD, false)
        val dialog = if (intent.getBooleanExtra(Constant.FORWARD_KEY_IS_SINGLE_FORWARD, false)) {
            MsgForwardDialog(this, messages, picked)
        } else {
            MsgForwardDialog(this, messages, picked, merge)
        }
        if (intent.getIntExtra(Constant.FORWARD_TYPE_KEY, Constant.FORWARD_DEFAULT_VALUE) == Constant.FORWARD_TYPE_SYSTEM_SHARE) {
            dialog.setRequestFromSystemShare()
        }
        dialog.setOnClickButtonListener(object : MsgForwardDialog.OnClickButtonListener {
            override fun onPositiveClick(message: String) {
                forward(SendForwardMessagesEvent(picked, messages, message, merge))
                setResult(RESULT_OK)
                finish()
            }

            override fun onNegativeClick() {
            }
        }).show()
    }

    /**
     * An open chat sends the forward and shows it in its list (MessageListPanelExBase). With no chat
     * open (a share from another app, a web page) ForwardMessagePrompt sends it through a container
     * whose proxy only sends, the one call ForwardMessagePrompt makes on it.
     */
    private fun forward(event: SendForwardMessagesEvent) {
        if (EventBus.getDefault().hasSubscriberForEvent(SendForwardMessagesEvent::class.java)) {
            EventBus.getDefault().post(event)
            return
        }
        val sender = Proxy.newProxyInstance(ModuleProxy::class.java.classLoader, arrayOf(ModuleProxy::class.java)) { _, _, args ->
            MessageSender.getInstance().appendConfigAndSendMessage(args[0] as IMMessage)
            true
        } as ModuleProxy
        ForwardMessagePrompt(Container(this, null, null, sender, true), null).onSendForwardMessage(event)
    }
}
