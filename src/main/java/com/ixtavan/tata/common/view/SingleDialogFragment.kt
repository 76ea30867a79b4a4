/*
 * Shows a one-button dialog whose title comes from the arguments set by newInstance. Its OK button
 * calls the listener passed to setOnSingleDialogClickListener. The title is read in onCreate, and
 * the view binding lives from onCreateView to onDestroyView. onViewCreated sets the window dim and
 * transparent background, fills in the title and wires the button. The listener is a plain field
 * and is not kept in the arguments bundle.
 */
package com.ixtavan.tata.common.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixtavan.tata.common.databinding.CommonSingleDialogFragmentBinding
import com.bytedance.applog.tracker.Tracker

class SingleDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "SingleDialogFragment"
        private const val ARG_PARAM_TITLE = "arg_param_title"
        /**
         * Keeping the title in arguments lets it be read again when the fragment is recreated from
         * saved state.
         */
        @JvmStatic
        fun newInstance(title:String) =
                SingleDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM_TITLE, title)
                    }
                }
    }

    private var paramTitle: String = ""
    private var paramDescription: String = ""
    private var _binding: CommonSingleDialogFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws
     * through the non-null assertion.
     */
    private val binding: CommonSingleDialogFragmentBinding
        get() = _binding!!
    private var listener: OnSingleDialogClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramTitle = it.getString(ARG_PARAM_TITLE) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CommonSingleDialogFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to release the old
        // view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initConfig()
        initView()
        initListener()
    }

    /**
     * 初始化dialog配置，设置遮罩透明度和透明背景
     */
    private fun initConfig() {
        // The transparent window background lets the layout's own shape show, and the 0.2 dim
        // keeps the area behind the dialog only lightly shaded.
        dialog?.window?.setDimAmount(0.2f)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initView() {
        binding.singleDialogTitle.text = paramTitle
    }

    private fun initListener() {
        binding.singleDialogOk.setOnClickListener {
            // The click is recorded before the listener runs. The button does not dismiss the
            // dialog itself, so the listener has to if that is wanted.
            Tracker.onClick(it)
            listener?.onPositiveClickListener()
        }
    }

    /**
     * 确定按键的点击回调
     */
    interface OnSingleDialogClickListener {
        fun onPositiveClickListener()
    }

    fun setOnSingleDialogClickListener(listener: OnSingleDialogClickListener) {
        this.listener = listener
    }
}
