/*
 * Clears references that the InputMethodManager, obtained from the application context, keeps to
 * views in the given activity's window. For each field name, it reads the field by reflection. If
 * the value is a View whose root is the activity's decor root, it nulls the field. Values that are
 * absent, are not Views or belong to another window are left as they are.
 */
package com.ixtavan.ei.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixtavan.ei.common.config.AppConfig

class LeakUtil {

    companion object {
        fun fixSoftInputLeaks(activity: Activity?) {
            if (activity == null) {
                return
            }
            val inputManager = AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // A name that this platform's InputMethodManager does not declare throws
            // NoSuchFieldException. The per-field catch absorbs it, so the loop still tries the
            // remaining names.
            val viewArray =
                arrayOf("mLastSrvView", "mCurRootView", "mServedView", "mNextServedView")

            var leaksView: View?

            for (i in viewArray) {
                try {
                    // 反射InputMethodManager
                    val declaredField =
                        InputMethodManager::class.java.getDeclaredField(
                            i
                        )
                    if (declaredField != null) {
                        if (!declaredField.isAccessible) {
                            //非 public
                            declaredField.isAccessible = true
                        }
                        val fieldValue = declaredField[inputManager]

                        if (fieldValue !is View) {
                            continue
                        }
                        leaksView = fieldValue
                        //找到泄露源
                        val leakViewField = leaksView?:continue
                        // Comparing root views matches any view inside this activity's window, not
                        // only the decor view itself.
                        if (leakViewField.rootView == activity.window.decorView.rootView) {
                            // 对象被持有，置为null，释放对象
                            XLog.d("leakUtil", "leakViewField ${declaredField.name}")

                            declaredField[inputManager] = null
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }
}
