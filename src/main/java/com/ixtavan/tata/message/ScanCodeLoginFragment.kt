/*
 * Confirms or cancels a scan-code login for the qrcodeId taken from the host activity's intent.
 * Once the activity is created, the fragment reads the id and wires three buttons and a switch.
 * Confirming calls qrcodeAgree, while cancelling and closing both call qrcodeCancel. Each of these
 * finishes the activity on success and leaves it open on error. The switch sends an inverted
 * multi-push setting through the SessionViewModel, or reverts itself when offline.
 */
package com.ixtavan.tata.message

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.lifecycle.ViewModelProvider

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmFragment
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker

class ScanCodeLoginFragment : BaseMvvmFragment<SessionViewModel>(), View.OnClickListener

{

    // Stays empty until onActivityCreated, and also stays empty when the intent has no extras or
    // no qrcodeId key.
    var qrcodeId: String = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getSessionViewModelFactory()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        qrcodeId = requireActivity().intent.extras?.getString("qrcodeId") ?: ""
        // Listeners are wired here because requireView needs the view that onCreateView has
        // already created by this point.
        initListener()
    }

    override fun getLayout(): Int = R.layout.message_fragment_scan_code_login

    private inner class CheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            Tracker.onCheckedChanged(buttonView, isChecked)
            // When offline, no request is sent and the switch returns to its previous state.
            if (!NetUtil.isConnected()) {
                showToast(R.string.common_connect_fail)
                // Detaching the listener while reverting keeps the programmatic isChecked change
                // from calling onCheckedChanged again.
                buttonView.setOnCheckedChangeListener(null)
                buttonView.isChecked = !isChecked
                buttonView.setOnCheckedChangeListener(this)
                return
            }
            // The switch means muting the phone, so the value is inverted: checking it sends false
            // for multi-push, and unchecking sends true.
            updatePushConfig(!isChecked)
        }
    }

    private fun updatePushConfig(multiPush: Boolean) {
        mViewModel.setMultiPushConfig(multiPush)
            .ioToMain()
            .subscribe(
                {
                    Blog.d(TAG, "setMultiPushConfig success:$it")
                },
                {
                    it.printStackTrace()
                }
            ).addTo(mDisposable)

    }

    private fun initListener() {
        val root = requireView()
        root.findViewById<View>(R.id.meScanCodeLoginButton).setOnClickListener(this)
        root.findViewById<View>(R.id.meScanCodeCancelLogin).setOnClickListener(this)
        root.findViewById<View>(R.id.meClose).setOnClickListener(this)
        root.findViewById<CompoundButton>(R.id.meScanCodeLoginMutePhone).setOnCheckedChangeListener(CheckListener())
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.meScanCodeLoginButton -> {
                // On success the whole activity finishes; on error the page stays open with only a
                // printed stack trace.
                AuthManager.getInstance().qrcodeAgree(qrcodeId).ioToMain().subscribe(
                    {
                        activity?.finish()
                    },
                    {
                        it.printStackTrace()
                    }
                )
            }
            R.id.meScanCodeCancelLogin -> {
                AuthManager.getInstance().qrcodeCancel(qrcodeId).ioToMain().subscribe(
                    {
                        activity?.finish()
                    },
                    {
                        it.printStackTrace()
                    }
                )
            }
            // Closing does the same as cancelling: it calls qrcodeCancel, not just finish.
            R.id.meClose -> {
                AuthManager.getInstance().qrcodeCancel(qrcodeId).ioToMain().subscribe(
                    {
                        activity?.finish()
                    },
                    {
                        it.printStackTrace()
                    }
                )
            }
        }

    }

    companion object {
        /**
         * Tag for the debug log written when the multi-push update succeeds.
         */
        private const val TAG = "ScanCodeLoginFragment"
    }


}
