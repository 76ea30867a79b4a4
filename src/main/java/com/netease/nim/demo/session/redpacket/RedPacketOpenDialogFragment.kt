/*
 * Dialog that shows a red packet's sender avatar, name and title, and on the open button asks the
 * backend to grab the packet. The packet info and session type travel as arguments, while the
 * observer is a plain field set by newInstance. For a known giftStatus the dialog reports the
 * mapped status to the observer, starts the detail screen and dismisses itself; for an unknown
 * status or an error it only shows a toast and stays open. The grab subscription goes into a
 * CompositeDisposable that is cleared in onDestroyView.
 */
package com.netease.nim.demo.session.redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.demo.redpacket.NIMRedPacketClient
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.disposables.CompositeDisposable

/**
 * 拆红包：显示发红包的人和祝福语，"开"向后台领取（grabGift），把红包的新状态告诉 observer，再去红包详情。
 */
class RedPacketOpenDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "RedPacketOpenDialogFragment"
        private const val INFO_KEY = "red_packet_info"
        private const val SESSION_TYPE = "session_type"

        /**
         * The info and session type are stored as Serializable arguments and read back by
         * onViewCreated.
         */
        @JvmStatic
        fun newInstance(info: RedPacketBaseInfo, sessionType: SessionTypeEnum, observer: RedPacketStatusObserver?) =
            RedPacketOpenDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(INFO_KEY, info)
                    putSerializable(SESSION_TYPE, sessionType)
                }
                this.observer = observer
            }
    }

    /** Not kept across recreation: a recreated dialog still opens the packet, without the report. */
    private var observer: RedPacketStatusObserver? = null
    /**
     * Holds the grab subscription; clearing it when the view is destroyed drops a late result,
     * which would otherwise call requireActivity on a detached fragment and throw.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.message_red_packet_open_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was not built through newInstance, and the casts
        // rely on the keys newInstance wrote.
        val info = requireArguments().getSerializable(INFO_KEY) as RedPacketBaseInfo
        val sessionType = requireArguments().getSerializable(SESSION_TYPE) as SessionTypeEnum
        Glide.with(this).load(info.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(view.findViewById<ImageView>(R.id.redPacketOpenAvatar))
        view.findViewById<TextView>(R.id.redPacketOpenName).text = info.name
        view.findViewById<TextView>(R.id.redPacketOpenTitle).text = info.title
        view.findViewById<View>(R.id.redPacketOpenClose).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.redPacketOpenButton).setOnClickListener { open(info, sessionType) }
    }

    private fun open(info: RedPacketBaseInfo, sessionType: SessionTypeEnum) {
        // ViewModelProvider scoped to this fragment returns the same view model on repeated taps
        // rather than building a new one.
        val viewModel = ViewModelProvider(this, InjectorUtils.getRedPacketDialogViewModelFactory())
            .get(RedPacketDialogViewModel::class.java)
        viewModel.grabGift(info.number).ioToMain().subscribe({
            // giftStatus: -1 failed, 0 got it, 1 got it before, 2 none left, 3 expired
            val status = when (it.giftStatus) {
                // Getting it now and having got it before both count as GET_IT, so a giftStatus of
                // 1 still reports success and opens the details.
                0, 1 -> Constants.RedPacketStatus.GET_IT
                2 -> Constants.RedPacketStatus.GET_NOTHING
                3 -> Constants.RedPacketStatus.EXPIRED
                else -> {
                    showToast(R.string.red_packet_open_failed)
                    return@subscribe
                }
            }
            // The status is reported before the detail screen starts and before the dialog closes.
            observer?.onRedPacketStatus(status)
            NIMRedPacketClient.startRpDetailActivity(requireActivity(), info, sessionType)
            dismiss()
        }, {
            // Request errors show the same toast as a failed grab and leave the dialog open.
            showToast(R.string.red_packet_open_failed)
        }).addTo(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the container can still take new subscriptions if the view
        // is created again.
        disposable.clear()
    }
}
