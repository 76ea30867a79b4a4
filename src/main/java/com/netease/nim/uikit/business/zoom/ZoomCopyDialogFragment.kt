/*
 * Shows a bottom-anchored dialog with a FontSizeView slider that opens at the stored zoom level
 * and reports each slider change to the host, if the host implements OnDataPass. onAttach captures
 * the host weakly and onCreate applies the bottom dialog style. onCreateView inflates the layout,
 * then onViewCreated binds the views, picks a light or dark background and wires the slider
 * callback. onStart resizes the window, and onDetach drops the host reference so later slider
 * events go nowhere.
 */
package com.netease.nim.uikit.business.zoom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtavan.tata.common.sp.CommonManager
import com.ixtavan.tata.common.view.AllowingStateLossDialogFragment
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.common.ui.widget.FontSizeView

import java.lang.ref.WeakReference

class ZoomCopyDialogFragment : AllowingStateLossDialogFragment() {

    /**
     * Set only when the attaching context implements OnDataPass; otherwise it stays null and
     * slider changes are silently dropped.
     */
    private var dataPassListener: WeakReference<OnDataPass>? = null

    private lateinit var zoomCopyLayout:  ConstraintLayout
    private lateinit var zoomCopyFontSizeView:  FontSizeView

    interface OnDataPass {
        fun onDataPass(position: Int)
    }

    private fun sendDataToActivity(data: Int) {
        // Does nothing when no listener was captured or its referent has been collected.
        dataPassListener?.get()?.onDataPass(data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, so a parent fragment implementing OnDataPass is
        // never picked up.
        if (context is OnDataPass) {
            dataPassListener = WeakReference(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_bottom_style)
    }

    override fun onStart() {
        // The window changes run inside dialog?.window, so nothing is applied when there is no
        // dialog or no window.
        super.onStart()

        // 设置 Dialog 大小
        dialog?.window?.let { window ->
            val layoutParams = window.attributes

            // 位置设置
            layoutParams?.gravity = Gravity.BOTTOM

            // 宽度设置
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

            // 设置遮罩层系数，范围 0-1，值越大，遮罩越深
            window.setDimAmount(0.1f)

            // 应用布局参数
            window.attributes = layoutParams

            // 设置背景为透明
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_zoom_copy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // The saved level is handed to setDefaultPosition so the slider opens where the user last
        // left it.
        val zoomLevel = CommonManager.getInstance().getZoomLevel()
        val layoutBg = if (SkinManager.getInstance().isDarkMode) {
            R.drawable.text_picker_result_shape_dark
        } else {
            R.drawable.text_picker_result_shape
        }
        // The background is chosen once, from the dark-mode flag at view creation time.
        zoomCopyLayout.setBackgroundResource(layoutBg)
        Blog.d(TAG, "zoomLevel:$zoomLevel")
        zoomCopyFontSizeView.setDefaultPosition(zoomLevel)

        // 针对回调滑块的点击事件
        zoomCopyFontSizeView.setChangeCallbackListener {
            // Every value the slider reports is forwarded unchanged as the position.
            sendDataToActivity(it)
        }
    }

    // 获取视图对象
    private fun initView(view: View){
        // Must run before the lateinit fields are touched in onViewCreated, or reading them throws
        // UninitializedPropertyAccessException.
        zoomCopyLayout = view.findViewById(R.id.zoomCopyLayout)
        zoomCopyFontSizeView = view.findViewById(R.id.zoomCopyFontSizeView)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing here stops a detached host from receiving callbacks.
        dataPassListener = null
    }

    companion object {

        const val TAG = "ZoomCopyDialogFragment"

        /**
         * Takes no arguments and sets no arguments bundle.
         */
        @JvmStatic
        fun newInstance(): ZoomCopyDialogFragment =
            ZoomCopyDialogFragment()

    }

}
