package com.ixtavan.tata.message.vision.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtavan.tata.common.data.api.CommonApi
import com.ixtavan.tata.common.data.vo.EmployeeGetImCodeByDomainRequest
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.demo.session.SessionHelper

/**
 * 消息里的深链：lingxi://lingxi.action/conversation/p2p/{域账号}、.../team/{群id}，其余链接用浏览器打开
 */
object DeepLinkHelper {
    private const val TAG = "DeepLinkHelper"
    private const val P2P_PREFIX = "lingxi://lingxi.action/conversation/p2p/"
    private const val TEAM_PREFIX = "lingxi://lingxi.action/conversation/team/"

    fun doAction(url: String, context: Context) {
        when {
            url.startsWith(P2P_PREFIX) -> openP2PSessionByDomain(url, context)
            url.startsWith(TEAM_PREFIX) -> openTeamSession(url, context)
            url.startsWith("http://") || url.startsWith("https://") -> WebBrowserHelper.openWebBrowser(context, url)
            else -> Blog.e(TAG, "doAction: unknown url $url")
        }
    }

    /** 用系统浏览器打开第三方页面 */
    fun openBrowser(link: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }.onFailure { Blog.e(TAG, "openBrowser failed:${it.message}") }
    }

    fun openP2PSessionByDomain(link: String, context: Context) {
        val domain = Uri.parse(link).lastPathSegment ?: return
        getEmployeeImCodeByDomain(domain) { imCode -> SessionHelper.startP2PSession(context, imCode) }
    }

    fun openTeamSession(link: String, context: Context) {
        val teamId = Uri.parse(link).lastPathSegment ?: return
        SessionHelper.startTeamSession(context, teamId)
    }

    /** 按域账号向服务端查 IM 编码，查到才回调 */
    fun getEmployeeImCodeByDomain(domain: String, callback: (String) -> Unit) {
        BackendService.getInstance().createService(CommonApi::class.java)
            .employeeGetImCodeByDomain(EmployeeGetImCodeByDomainRequest(domain))
            .ioToMain()
            .subscribe({
                val imCode = it.data?.imCode
                if (imCode.isNullOrEmpty()) {
                    Blog.e(TAG, "getEmployeeImCodeByDomain: no imCode for $domain")
                } else {
                    callback(imCode)
                }
            }, {
                Blog.e(TAG, "getEmployeeImCodeByDomain failed:${it.message}")
            })
    }
}
