/*
 * Checks whether a package is installed and launches another app, either through an intent
 * carrying a URI or through an explicit component built from a package name and a class path.
 */
package com.ixtavan.ei.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object AppInstallUtils {

    /**
     * Scans the whole installed-package list and returns true at the first exact, case-sensitive
     * packageName match; an empty name returns false before the package manager is queried.
     */
    fun checkAppInstalled(
        context: Context,
        pkgName: String
    ): Boolean {
        if (TextUtils.isEmpty(pkgName)) return false
        val packages = context.packageManager.getInstalledPackages(
            0
        )

        var installed = false
        packages?.size?.let {
            for (i in 0 until it) {
                val pn = packages[i].packageName
                if (pkgName == pn) {
                    installed = true
                    break
                }
            }
        }

        return installed
    }

    fun startAnotherAppBySchema(context: Context){
        val intent = Intent()
        //Intent-filter schema设置
        intent.data = Uri.parse("demoapp://demoapp.example")

        intent.putExtra("", "")
        // NEW_TASK lets startActivity run from a Context that is not an Activity, such as the
        // application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun startAnotherAppByPackageName(
        context: Context,
        packageName: String,
        splashPath: String
    ) {
        val componentName = ComponentName(packageName, splashPath)
        val intent = Intent()
        intent.component = componentName
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A failed launch, such as a missing package or component, is printed and logged but not
        // rethrown, so the caller gets no signal that nothing started.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.d("AppInstallUtils", e.stackTraceToString())
        }
    }
}
