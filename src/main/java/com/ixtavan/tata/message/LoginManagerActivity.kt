/*
 * Screen for another device that is logged into the same account. It shows the device's client
 * type and lets the user kick that client off, open the file-transfer chat, or switch phone push
 * notifications while the other client is online. onCreate injects the router fields, then reads
 * the intent extras, then builds the views, then wires the click listeners. currentMultiPush and
 * the selected state of the notification view change together, and only through
 * setPhoneNotificationSelectedOrNot.
 */
package com.ixtavan.tata.message

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.ixtavan.tata.common.provider.IStartMessageActivityProvider
import com.ixtavan.tata.common.sp.CommonManager
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.ClientType
import com.netease.nimlib.sdk.auth.OnlineClient

@Route(path = "/message/login/manager")
class LoginManagerActivity : BaseMvvmActivity<SessionViewModel>(), View.OnClickListener {

    // Injected with the "/message/feedback" provider by the ARouter syringe
    @JvmField
    var iStartP2PFeedbackProvider: IStartMessageActivityProvider? = null
    /**
     * Comes from the "online_client" extra; when it is null, the kick button does nothing.
     */
    private var onlineClient: OnlineClient? = null
    /**
     * Stays -1 when the "client_type" extra is missing, which makes the screen show the PC label.
     */
    private var pcLoginClientType = -1
    /**
     * Starts true so the toggle appears on until the backend's real setting arrives.
     */
    private var currentMultiPush = true

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSessionViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before any click can reach goToFileTransfer, since it fills
        // iStartP2PFeedbackProvider.
        ARouter.getInstance().inject(this)
        initData()
        initView()
        initListener()
    }

    override fun getLayout(): Int {
        return R.layout.activity_login_manager
    }

    private fun initData() {
        pcLoginClientType = intent.getIntExtra("client_type", -1)
        onlineClient = intent.getSerializableExtra("online_client") as OnlineClient?
    }

    private fun initListener() {
        findViewById<View>(R.id.loginManagerKickOut).setOnClickListener(this)
        findViewById<View>(R.id.loginManagerFileTransfer).setOnClickListener(this)
        findViewById<View>(R.id.loginManagerPhoneNotification).setOnClickListener(this)
    }

    private fun initView() {
        setClientTypeText(pcLoginClientType)
        // Draws the default state straight away, and the config response below overwrites it. If
        // loading fails the error is only printed, so the default stays.
        setPhoneNotificationSelectedOrNot(currentMultiPush)
        mViewModel.getMultiPushConfig().ioToMain()
                .subscribe({ setPhoneNotificationSelectedOrNot(it.multiPush) }, { it.printStackTrace() })
                .addTo(mDisposable)
    }

    private fun setClientTypeText(type: Int) {
        // Only Web and MAC have their own labels; any other value, including -1, falls to the PC
        // string.
        findViewById<TextView>(R.id.loginManagerClientType).setText(when (type) {
            ClientType.Web -> R.string.message_login_manager_web
            ClientType.MAC -> R.string.message_login_manager_mac
            else -> R.string.message_login_manager_pc
        })
    }

    private fun goToFileTransfer(fileTransferImCode: String) {
        // If no provider was injected, no chat opens, but the screen still closes.
        if (iStartP2PFeedbackProvider != null) {
            iStartP2PFeedbackProvider!!.startP2PActivity(this, fileTransferImCode, true, false)
        }
        finish()
    }

    private fun updateMultiPortPushConfig(isOpen: Boolean) {
        // When offline the request is skipped and the toggle keeps its current state.
        if (!NetUtil.isConnected()) {
            showToast(R.string.common_connect_fail)
            return
        }
        val disposable = with(mViewModel.setMultiPushConfig(isOpen)) {
                    ioToMain()
                }
                .subscribe({

                    Blog.d(TAG, "setMultiPushConfig success:$it")
                    // The toast wording follows the value that was just saved: closing shows the
                    // close message, opening shows the open message.
                    if (!isOpen) {
                        showToast(resources.getString(R.string.message_close_phone_notification))
                    } else {
                        showToast(resources.getString(R.string.message_open_phone_notification))
                    }
                    // The view changes only in the success branch; on error the stack trace is
                    // printed and the old state remains.
                    setPhoneNotificationSelectedOrNot(isOpen)
                }, { it.printStackTrace() })
                .addTo(mDisposable)
    }

    private fun kickOtherClient(onlineClient: OnlineClient) {
        // This uses a different error string from the push toggle's offline toast.
        if (!NetUtil.isConnected()) {
            showToast(R.string.contact_net_error)
            return
        }
        val service = NIMClient.getService(AuthService::class.java)
        service.kickOtherClient(onlineClient).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                Blog.d(TAG, "kickOtherClient onSuccess")
                // The screen closes only on success; failure and exception are just logged, and
                // the user stays on this page.
                finish()
            }

            override fun onFailed(code: Int) {
                Blog.e(TAG, "kickOtherClient onFailed code:$code")
            }

            override fun onException(exception: Throwable) {
                Blog.e(TAG, "kickOtherClient onException")
                exception.message?.let {
                    Blog.e(TAG, it)
                }
            }

        })

    }

    /**
     * The one place where the stored flag and the view's selected state are kept in step.
     */
    internal fun setPhoneNotificationSelectedOrNot(phoneNoted: Boolean) {
        currentMultiPush = phoneNoted
        findViewById<View>(R.id.loginManagerPhoneNotification).isSelected = phoneNoted
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            // A missing client makes this tap do nothing.
            R.id.loginManagerKickOut -> onlineClient?.let { kickOtherClient(it) }
            R.id.loginManagerFileTransfer -> goToFileTransfer(CommonManager.getInstance().getFileTransferImCode())
            // The selector follows the push state only once the backend has taken the change.
            R.id.loginManagerPhoneNotification -> updateMultiPortPushConfig(!currentMultiPush)
        }
    }

    companion object {
        private const val TAG = "LoginManagerActivity"
    }
}
