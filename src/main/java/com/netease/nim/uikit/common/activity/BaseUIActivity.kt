/*
 * Base activity that places TFragments into the container each reports through getContainerId,
 * routes the menu key to an overridable hook, and adds small view and API-level helpers. Every
 * fragment transaction is committed with commitAllowingStateLoss inside a try block, so commit
 * failures do not propagate and callers still get a fragment back.
 */
package com.netease.nim.uikit.common.activity

import android.os.Build
import android.view.KeyEvent
import android.view.View

import com.ixtavan.tata.library.base.BaseActivity
import com.netease.nim.uikit.common.fragment.TFragment

/**
 * ui基类Activity
 */
abstract class BaseUIActivity : BaseActivity() {

    /**
     * 获取传递过来session id,可以是p2p sessionId可以是team sessionID
     */
    protected lateinit var sessionId: String

    /**
     * Returns the fragment already in the container when one exists, not the one passed in.
     */
    open fun addFragment(fragment: TFragment): TFragment {
        val fragmentList = ArrayList<TFragment>(1)
        fragmentList.add(fragment)
        return addFragments(fragmentList)[0]
    }

    open fun addFragments(fragments: List<TFragment>): List<TFragment> {
        val resultFragmentList = ArrayList<TFragment>(fragments.size)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        var commit = false
        var fragment: TFragment
        var index = 0
        val size = fragments.size
        while (index < size) {
            fragment = fragments[index]
            val containerId = fragment.getContainerId()
            // An occupied container wins: the passed fragment is discarded and the existing one is
            // returned in its place.
            val existing = fm.findFragmentById(containerId) as TFragment?
            if (existing == null) {
                ft.add(containerId, fragment)
                commit = true
            } else {
                fragment = existing
            }
            // The result list keeps the input order, one entry per input fragment.
            resultFragmentList.add(index, fragment)
            index++
        }
        // The transaction is committed only if at least one add was queued; if every container was
        // occupied, nothing is committed.
        if (commit) {
            try {
                // Failures are swallowed, so returned fragments may not actually have been added.
                ft.commitAllowingStateLoss()
            } catch (e: Exception) {
            }

        }
        return resultFragmentList
    }

    open fun switchContent(fragment: TFragment): TFragment {
        return switchContent(fragment, false)
    }

    protected open fun switchContent(
        fragment: TFragment,
        needAddToBackStack: Boolean
    ): TFragment {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Unlike addFragments, replace removes whatever the container holds.
        ft.replace(fragment.getContainerId(), fragment)

        if (needAddToBackStack) {
            // The back-stack entry lets a back press restore the previous fragment.
            ft.addToBackStack(null)
        }

        try {
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
        }

        return fragment
    }

    /**
     * 按键事件监听
     * 菜单键交给onMenuKeyDown处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key returns onMenuKeyDown's result, which defaults to false; all other keys
            // go to BaseActivity.
            return onMenuKeyDown()
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 菜单键事件
     *
     * @return 是否继续分发【参考Activity#onkeyDown(int keyCode, KeyEvent event)#return】
     */
    protected open fun onMenuKeyDown(): Boolean {
        return false
    }

    /**
     * Same replace as switchContent without a back stack, but it prints the exception and returns
     * nothing.
     */
    protected open fun switchFragmentContent(fragment: TFragment) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(fragment.getContainerId(), fragment)
        try {
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun isCompatible(apiLevel: Int): Boolean {
        return Build.VERSION.SDK_INT >= apiLevel
    }

    /**
     * T is inferred by the caller, and the cast is not checked against the actual view type.
     */
    protected open fun <T : View> findView(resId: Int): T {
        return (findViewById<T>(resId))
    }
}
