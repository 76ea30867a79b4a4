/*
 * Shows and hides the soft keyboard through the system InputMethodManager, and uses a touch event
 * to decide whether a tap fell outside an EditText. isHideKeyboard compares the touch coordinates
 * with the view's location in the window. Both hideKeyBoard overloads end in
 * hideSoftInputFromWindow with the view's window token.
 */
package com.ixtavan.tata.library.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtil {
    /**
     * 判断是否需要隐藏键盘
     * 当点击区域在输入框以外的区域的时候才方式
     */
    fun isHideKeyboard(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + view.height
            val right = left + view.width
            // The edges are exclusive, so a touch exactly on the border counts as outside: with
            // left 100 and width 200, only x strictly between 100 and 300 is inside.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // A null view or a view that is not an EditText never asks for the keyboard to be hidden.
        return false
    }

    /**
     *隐藏键盘
     */
    fun hideKeyBoard(context: Context,view:View?){
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view must not be null here; the Activity overload always passes a non-null view.
        imm.hideSoftInputFromWindow(view!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     *隐藏当前焦点所在窗口的键盘
     */
    fun hideKeyBoard(activity: Activity?) {
        activity ?: return
        // When nothing has focus, the decor view still supplies a window token.
        hideKeyBoard(activity, activity.currentFocus ?: activity.window.decorView)
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        // toggleSoftInput flips the current state, so it runs after showSoftInput as a second
        // attempt to show the keyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        // Flag 0 hides the keyboard with no restriction, while HIDE_NOT_ALWAYS above leaves a
        // keyboard shown with SHOW_FORCED open.
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

}
