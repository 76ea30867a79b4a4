package com.ixratro.aigcstar.tata.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

object AppStoreUtils {
    private const val PKG_MK_HEYTAP = "com.heytap.market"
    private const val PKG_MK_OPPO = "com.oppo.market"
    /**
     * Minimum market version code for the comment deep link, compared with >=, so a version of
     * exactly 84000 qualifies.
     */
    private const val SUPPORT_MK_VERSION = 84000
    private const val COMMENT_DEEPLINK_PREFIX = "oaps://mk/developer/comment?pkg="

    /**
     * 使用系统默认应用商店打开应用详情页
     */
    fun openAppInStore(context: Context, appPackageName: String = context.packageName) {
        try {
            // 首先尝试通过market://发起请求
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))

            // Resolution is checked first because startActivity throws ActivityNotFoundException
            // when no activity handles the intent.
            val canResolveIntent = isIntentResolvable(context, intent)
            if (!canResolveIntent) {
                // 如果系统默认应用商店无法处理，尝试通过其他应用商店打开
                val marketPackages = listOf(
                    "com.android.vending", // Google Play 商店
                    "com.amazon.venezia", // Amazon 商店
                    "com.sec.android.app.samsungapps", // 三星应用商店
                )

                // List order is the priority: the first store that resolves is launched and the
                // method returns.
                for (marketPackage in marketPackages) {
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    ).apply {
                        // Pinning the package limits resolution to that one store app.
                        `package` = marketPackage
                    }

                    if (isIntentResolvable(context, marketIntent)) {
                        context.startActivity(marketIntent)
                        return
                    }
                }

                // 最终兜底打开HTTP URL
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            } else {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // 异常防护
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which are the ones an
     * implicit startActivity can reach; an empty list means no handler.
     */
    private fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        val resolveInfo =
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfo.isNotEmpty()
    }

    // 跳转应用市场app去评论
    fun openAppStoreForRating(activity: Activity): Boolean {
        var openFlag = false
        // Lowercased so brands such as "VIVO" or "Vivo" still match.
        val brandType = Build.BRAND.lowercase()
        if (brandType == "vivo") {
            val uri = Uri.parse("market://details?id=${activity.packageName}&th_name=need_comment")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.bbk.appstore")
            try {
                activity.startActivity(intent)
                openFlag = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (brandType == "oppo") {
            openFlag = jumpToComment(activity)
        } else {
            // openFlag stays false on this route even when a store page opens.
            openAppInStore(activity)
        }
        return openFlag
    }

    private fun getVersionCode(context: Context, packageName: String): Long {
        return try {
            context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_META_DATA
            )?.let {
                // longVersionCode exists from API 28; older releases only expose the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong()
            } ?: -1L
        } catch (tr: PackageManager.NameNotFoundException) {
            // A missing package yields -1, which is below SUPPORT_MK_VERSION, so that market is
            // skipped.
            return -1L
        }
    }

    private fun jumpApp(context: Activity, uri: Uri, targetPkgName: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                setPackage(targetPkgName)
                data = uri
            }
            // Started with request code 100; nothing here handles the returned result, and true
            // only means no exception was thrown.
            context.startActivityForResult(intent, 100)
            true
        } catch (tr: Exception) {
            tr.printStackTrace()
            false
        }
    }

    private fun jumpToComment(context: Activity): Boolean {
        val pkgName = context.packageName
        val schemeStr = "$COMMENT_DEEPLINK_PREFIX$pkgName"
        return when {
            // The heytap package is checked first; for example, heytap at 80000 and oppo at 85000
            // falls through to the oppo market.
            getVersionCode(context, PKG_MK_HEYTAP) >= SUPPORT_MK_VERSION -> {
                jumpApp(context, Uri.parse(schemeStr), PKG_MK_HEYTAP)
            }

            getVersionCode(context, PKG_MK_OPPO) >= SUPPORT_MK_VERSION -> {
                jumpApp(context, Uri.parse(schemeStr), PKG_MK_OPPO)
            }

            else -> {
                false
            }
        }
    }
}
