/*
 * Shares web links and image files to the WeCom app through its SDK, for users whose company type
 * qualifies. showShareToWecom checks the current user's company type. When it qualifies,
 * registerWecom creates the API object and fills appId and agentId. The share methods then pass
 * needIntercept, which checks that the app is installed and both ids are set. They build the
 * message and send it on the disk I/O executor. This state lives in one lazily created singleton,
 * so sharing is blocked until registration has created the API object.
 */
package com.ixtavan.tata.common.utils

import android.text.TextUtils

import com.ixtavan.tata.common.Constant
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showTextToast
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.WWMediaImage
import com.tencent.wework.api.model.WWMediaLink

import java.io.File

class WecomShareUtil {
    companion object {
        private const val TAG = "WecomShareUtil"
        @get:JvmName("instance")
        private val instance: WecomShareUtil by lazy { WecomShareUtil() }
        fun getInstance(): WecomShareUtil = instance
    }

    /**
     * Stays null until registerWecom runs and is replaced on each registration.
     */
    var iwwapi: IWWAPI? = null
    var appId: String = ""
    var agentId: String = ""

    /**
     * Only company types 1 and 2 create the API and set the ids; any other type leaves all three
     * fields as they were. Each qualifying call creates a new API object and registers its scheme
     * again.
     */
    private fun registerWecom() {
        val companyType = AuthManager.instance.getCurrentUserInfo().companyType
        when (companyType) {
            1 -> {
                appId = "WECOM_CORP_ID_1"
                agentId = "WECOM_AGENT_ID_1"

                iwwapi = WWAPIFactory.createWWAPI(AppConfig.getApplication())
                // 注册授权应用的 schema
                iwwapi?.registerApp("WECOM_SCHEMA_1")
            }

            2 -> {
                appId = "WECOM_CORP_ID_2"
                agentId = "WECOM_AGENT_ID_2"
                iwwapi = WWAPIFactory.createWWAPI(AppConfig.getApplication())
                iwwapi?.registerApp("WECOM_SCHEMA_2")
            }
        }

    }

    /**
     * Registration happens as a side effect of this check, so callers need it to return true
     * before any share can pass needIntercept.
     */
    fun showShareToWecom(): Boolean {
        val isGaotuCompany = isMyCompanyGaoTu()
        if (isGaotuCompany) {
            registerWecom()
        }
        return isGaotuCompany
    }

    /**
     * 当前用户的公司类型是否可以分享到企业微信
     * @return boolean true:公司类型为 1 或 2，否则不是
     */
    fun isMyCompanyGaoTu(): Boolean {
        var isRight = false
        // The two accepted constants give true and every other company type gives false; both the
        // result and the type are logged.
        val companyType = AuthManager.instance.getCurrentUserInfo().companyType
        if (companyType == Constant.COMPANY_TYPE_GAOTU) {
            isRight = true
        } else if (companyType == Constant.COMPANY_TYPE_TUTU) {
            isRight = true
        }
        Blog.d(TAG, "isMyCompanyGaoTu result:" + isRight + " companyType:" + companyType)
        return isRight
    }

    /**
     * 企业微信是否安装
     */
    private fun isWecomInstalled(): Boolean = iwwapi?.isWWAppInstalled ?: false

    /**
     * 分享链接到企业微信
     * @param thumbUrl 链接的封面
     * @param webpageUrl 链接
     * @param title  链接标题
     * @param description 链接描述
     */
    fun shareLinkToWecom(
        thumbUrl: String,
        webpageUrl: String,
        title: String,
        description: String
    ) {

        // The check runs before anything is queued; a blocked share only shows a toast or writes a
        // log and returns nothing to the caller.
        if (needIntercept()) {
            return
        }

        // Building and sending happen on the disk I/O executor, so this method returns before the
        // message is sent and reports no result.
        AppExecutors.getInstance().diskIO().execute {
            // 1.构造企业微信内网页类型消息体
            val webpageObj = WWMediaLink()
            // 缩略图 使用 网址
            webpageObj.thumbUrl = thumbUrl

            webpageObj.webpageUrl = webpageUrl
            // An empty title falls back to the link, so title "" with link X sends X as the title.
            webpageObj.title = if (TextUtils.isEmpty(title)) {
                webpageUrl
            } else {
                title
            }
            webpageObj.description = description
            webpageObj.appPkg = getAppPkg()
            webpageObj.appName = getAppName()
            webpageObj.appId = getWecomAppId()
            webpageObj.agentId = getWecomAgentId()

            // 2.调用发送分享消息接口,分享到企业 企业微信
            iwwapi?.sendMessage(webpageObj)
        }
    }

    /**
     * 分享图片到企业微信
     * @param file 图片文件 File
     */
    fun shareImageToWecom(file: File) {
        val attachmentFile = file
        // A missing file is logged and dropped before the install check, so no install toast
        // appears in that case.
        if (!attachmentFile.exists()) {
            Blog.e(TAG, "shareImageToWecom.File isn't exist.")
            return
        }

        if (needIntercept()) {
            return
        }

        AppExecutors.getInstance().diskIO().execute {
            // 1.构造企业微信图片类型消息体
            val fileObj = WWMediaImage()
            fileObj.fileName = file.name
            fileObj.filePath = file.path

            fileObj.appPkg = getAppPkg()
            fileObj.appName = getAppName()
            fileObj.appId = getWecomAppId()
            fileObj.agentId = getWecomAgentId()

            // 2.调用发送分享消息接口,分享到企业 企业微信
            iwwapi?.sendMessage(fileObj)
        }
    }

    /**
     * 是否拦截分享操作
     * @return true-拦截，false-不拦截
     */
    private fun needIntercept(): Boolean {
        // A null API object counts as not installed, so an unregistered instance shows the install
        // tip even when the app is present.
        if (!isWecomInstalled()) {
            showTextToast(
                AppConfig.getApplication().resources.getString(R.string.common_install_wecom_tips)
            )
            Blog.e(TAG, "needIntercept.Wecom isn't installed.")
            return true
        }

        // The ids are checked only after the install check passes; an empty id blocks the share
        // and writes a log, with no toast.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(agentId)) {
            Blog.e(TAG, "needIntercept.Params are wrong!")
            return true
        }

        return false
    }

    /*********************************分享SDK参数************************************************/
    /**
     * 第三方应用的包名
     */
    private fun getAppPkg(): String = AppConfig.getApplication().packageName

    /**
     * 第三方应用的名称
     */
    private fun getAppName(): String =
        AppConfig.getApplication().resources.getString(R.string.app_name_official)

    /**
     * 第三方应用的appid
     */
    private fun getWecomAppId(): String = appId ?: ""

    /**
     * 第三方应用的agentid
     */
    private fun getWecomAgentId(): String = agentId ?: ""
    /****************************************************************************************/
}
