/*
 * Base dialog fragment that builds a ViewModel of its generic type VM once the view exists. It can
 * switch to a full-screen, transparent window. On dismissal it reports the action code to a weakly
 * held listener. Subclasses set action before dismissing, and they add subscriptions to
 * mDisposable, which is disposed in onDestroy.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.utils.LeakUtil
import com.ixtavan.tata.library.utils.ReflectUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.library.R
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

abstract class BaseDialogFragment<VM : BaseViewModel> : DialogFragment() {
    var btnOnClickListener: BtnOnClickListener? = null
    protected lateinit var mViewModel: VM
    /**
     * Held weakly, so the dialog does not keep the listener alive. If the listener has been
     * collected, the dismissal is simply not reported.
     */
    private var onDismissListener: WeakReference<DialogFragmentDismissListener>? = null

    protected var mDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Passed to the dismiss listener. It stays -1 unless a subclass sets it first.
     */
    protected var action = -1

    companion object {
        const val TAG = "BaseDialogFragment"
    }

    /**
     * A null argument is ignored and leaves any earlier listener in place.
     */
    fun setOnDismissListener(onDismissListener: DialogFragmentDismissListener?) {
        if (onDismissListener != null) {
            this.onDismissListener = WeakReference(onDismissListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, so it is applied before the dialog is built.
        if (needFullScreen()) {
            setStyle(STYLE_NORMAL, R.style.Custom_Dialog_FullScreen)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is only touched here, after the dialog exists.
        if (needFullScreen()) {
            setFullScreen()
        }
        dialog?.setCanceledOnTouchOutside(false)
        // mViewModel is not ready before this point, and reading it earlier throws.
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val cls = ReflectUtil.getGenericType<VM>(this.javaClass)
        // The provider is scoped to this fragment, so the same instance comes back across
        // configuration changes. getViewModelFactory is called twice, so an override should return
        // the same factory each time.
        return if (getViewModelFactory() == null) ViewModelProvider(this).get(
            cls
        ) as VM else ViewModelProvider(this, getViewModelFactory()!!).get(
            cls
        ) as VM
    }

    private fun setFullScreen() {
        //隐藏状态栏，铺满窗口，背景透明
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        XLog.d(TAG, "onDismissListener:$onDismissListener ${onDismissListener?.get()}")
        if (onDismissListener?.get() != null) {
            onDismissListener?.get()?.onDismiss(action, dialog)
        }
    }

    override fun dismiss() {
        // Every dismiss goes through the state-loss variant, so dismissing after state is saved
        // does not throw.
        dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // On a destroyed manager the call is silently skipped.
        if (!manager.isDestroyed) {
            super.show(manager, tag)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable also disposes anything added to it later.
        mDisposable.dispose()
        LeakUtil.fixSoftInputLeaks(requireActivity())
    }

    /**
     * 重写以使用自定义的ViewModelFactory
     * @see createViewModel
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    /**
     * 是否以全屏模式显示
     */
    open fun needFullScreen(): Boolean {
        return false
    }
}
