/*
 * Shows a DialogFragment by adding it in a transaction committed with commitAllowingStateLoss, so
 * showing it after the host's state is saved does not throw. Before the commit, reflection sets
 * the superclass's dismissed and shown flags, which the stock show would otherwise set.
 */
package com.ixtavan.tata.common.view

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.tata.library.utils.Blog
import java.lang.reflect.Field

/**
 * Description: 以commitAllowingStateLoss方式显示的DialogFragment
 */
open class AllowingStateLossDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        // A destroyed manager cannot run a transaction, so the call only logs and returns without
        // showing anything.
        if (manager.isDestroyed) {
            Blog.e("DialogFragment", "show: $manager $tag")
            return
        }
        // 通过反射设置父类的mDismissed和mShownByMe状态
        try {
            val clazz: Class<*> = DialogFragment::class.java
            val mDismissField: Field = clazz.getDeclaredField("mDismissed")
            val mShownByMeField: Field = clazz.getDeclaredField("mShownByMe")
            mDismissField.isAccessible = true
            mShownByMeField.isAccessible = true
            // If either field lookup fails, the exception is swallowed and the fragment is still
            // added below.
            mDismissField.setBoolean(this, false)
            mShownByMeField.setBoolean(this, true)
        } catch (e: Exception) {
            // ignore
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
