/*
 * Bottom dialog that lets the user pay for a red packet either from the balance (LINGXI) or by WX.
 * newInstance stores the packet amount, balance, WX amount and a bind flag in the arguments.
 * onViewCreated reads them back, binds the two pay-type rows and selects a default. choosePayType
 * keeps the stored type, the rows' selected states and the shown amount in step. The pay button
 * passes the chosen type and its amount to the hosting activity, which must be a
 * BaseRedPacketActivity, and then closes the dialog.
 */
package com.netease.nim.demo.redpacket.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ixtavan.tata.common.R
import com.ixtavan.tata.message.R as MessageR
import com.netease.nim.demo.redpacket.RedPacketPayTypeEnum

import java.text.DecimalFormat

class RedPacketPayDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "RedPacketPayDialogFragment"
        const val REDPACKET_MONEY = "redPacketMoney"
        const val BALANCE = "balance"
        const val PAYMONEY = "payMoney"
        const val BINDSTATUS = "bindStatus"

        /**
         * The argument keys written here are the ones parseIntent reads back, so both must change
         * together.
         */
        @JvmStatic
        fun newInstance(redPacketMoney: Float, balance: Float, payMoney: Float, bindStatus: Boolean) =
            RedPacketPayDialogFragment().apply {
                arguments = Bundle().apply {
                    putFloat(REDPACKET_MONEY, redPacketMoney)
                    putFloat(BALANCE, balance)
                    putFloat(PAYMONEY, payMoney)
                    putBoolean(BINDSTATUS, bindStatus)
                }
            }
    }

    private var redPacketMoney: Float = 0F
    private var balance: Float = 0F
    private var bindStatus: Boolean = false
    /**
     * Amount charged when paying by WX, read from the PAYMONEY argument.
     */
    private var wxPayMoney = 0F

    /**
     * Starts as LINGXI but initData always overwrites it before the user can pay.
     */
    private var redPacketPayTypeEnum: RedPacketPayTypeEnum = RedPacketPayTypeEnum.LINGXI
    /**
     * Always two decimals, so 12.5 shows as 12.50 and 3 shows as 3.00.
     */
    private val decimalFormat = DecimalFormat("0.00")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.dialog_bottom_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.apply {
            // Full screen width and content height, anchored to the bottom edge by the gravity set
            // below.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            decorView.setBackgroundResource(R.drawable.bottom_enter_dialog_bg_radius)
            decorView.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)

            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0.2f
            }
        }
        // Neither outside taps nor the back key dismiss the dialog: it closes by its close button
        // or by paying.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    private lateinit var contentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears translucent bars and lays the window out under the status and navigation bars,
        // with a transparent navigation bar, so the sheet reaches the bottom edge of the screen.
        dialog?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        dialog?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.navigationBarColor = Color.TRANSPARENT

        // Inflated with no parent, so the root's own layout params are dropped and the dialog
        // window decides the size.
        contentView = LayoutInflater.from(activity).inflate(MessageR.layout.message_redpacket_pay_type, null)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initData reads the amounts from parseIntent and the rows bound in
        // initView.
        parseIntent()
        initView()
        initData()
    }

    private fun parseIntent() {
        // requireArguments throws if the fragment was created without newInstance.
        redPacketMoney = requireArguments().getFloat(REDPACKET_MONEY, 0F)
        balance = requireArguments().getFloat(BALANCE, 0F)
        wxPayMoney = requireArguments().getFloat(PAYMONEY, 0F)
        bindStatus = requireArguments().getBoolean(BINDSTATUS, false)
    }

    private lateinit var balanceItem: RedPacketPayTypeItemLayout
    private lateinit var wxItem: RedPacketPayTypeItemLayout

    /**
     * The balance row can be chosen, and is chosen first, only when the balance covers the packet.
     */
    private fun initData() {
        balanceItem.findViewById<TextView>(MessageR.id.payTypeSubTitle).text =
            getString(MessageR.string.red_packet_pay_balance_left, decimalFormat.format(balance))
        // With a balance of 10.00 and a packet of 12.00, the balance row is disabled and WX is
        // chosen, showing wxPayMoney. With a balance of 20.00, LINGXI is chosen and redPacketMoney
        // is shown.
        val balanceCovers = balance >= redPacketMoney
        balanceItem.isEnabled = balanceCovers
        choosePayType(if (balanceCovers) RedPacketPayTypeEnum.LINGXI else RedPacketPayTypeEnum.WX)
    }

    private fun initView() {
        balanceItem = contentView.findViewById(MessageR.id.redPacketPayBalance)
        wxItem = contentView.findViewById(MessageR.id.redPacketPayWx)
        // The listener is set even on a disabled row, but a disabled View delivers no clicks, so a
        // balance that falls short cannot be picked.
        balanceItem.setOnClickListener { choosePayType(RedPacketPayTypeEnum.LINGXI) }
        wxItem.setOnClickListener { choosePayType(RedPacketPayTypeEnum.WX) }
        contentView.findViewById<View>(MessageR.id.redPacketPayClose).setOnClickListener { dismiss() }
        contentView.findViewById<View>(MessageR.id.redPacketPayButton).setOnClickListener {
            (activity as BaseRedPacketActivity).createRedPacketOrder(redPacketPayTypeEnum, payMoney())
            dismiss()
        }
    }

    private fun choosePayType(payType: RedPacketPayTypeEnum) {
        redPacketPayTypeEnum = payType
        balanceItem.isSelected = payType == RedPacketPayTypeEnum.LINGXI
        wxItem.isSelected = payType == RedPacketPayTypeEnum.WX
        // The amount text is refreshed on every choice because payMoney depends on the type stored
        // just above.
        contentView.findViewById<TextView>(MessageR.id.redPacketPayMoney).text = decimalFormat.format(payMoney())
    }

    /**
     * The balance pays the packet's amount; WeChat pays the amount the backend worked out.
     */
    private fun payMoney() = if (redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI) redPacketMoney else wxPayMoney
}
