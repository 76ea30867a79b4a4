/*
 * Implements the IM login service reached through the /message/imlogin route. It logs in to NIM
 * with the current user's imCode and imToken, wipes login state and local data on logout, and
 * measures or clears the IM file cache. Login results are broadcast as LoginMessageEvent on
 * EventBus. A successful login saves the account and token to Preferences, and startIMLogin checks
 * that pair to decide whether to log in at all. clearIMInfo blanks the pair, so the next
 * startIMLogin logs in again.
 */
package com.ixtavan.tata.message.utils

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.text.TextUtils
import android.webkit.CookieManager

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.anniversary.AnniversaryManager
import com.ixtavan.tata.common.event.LoginMessageEvent
import com.ixtavan.tata.common.interact.InteractDraftManager
import com.ixtavan.tata.common.manager.Hubble
import com.ixtavan.tata.common.provider.IMCacheListener
import com.ixtavan.tata.common.provider.IMLoginService
import com.ixtavan.tata.common.socket.SocketApi
import com.ixtavan.tata.common.sp.CommonManager
import com.ixtavan.tata.common.user.AINoteSearchHistoryManager
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.user.LaunchPageManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.session.SessionGroupModel
import com.bjhl.hubble.sdk.model.EventType
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.CustomEmoticonManager
import com.netease.nim.uikit.common.badger.Badger
import com.netease.nim.uikit.common.util.storage.EmojiFileUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.misc.DirCacheFileType
import com.netease.nimlib.sdk.misc.MiscService

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

@Route(path = "/message/imlogin")
class IMLoginServiceImpl: IMLoginService {
    val TAG = "IMLoginServiceImpl"
    /**
     * Does nothing; no state is set up here before the other methods are called.
     */
    override fun init(context: Context?) {
    }

    /**
     * The outcome arrives only through the callback below. Both failure paths toast the error and
     * post LoginMessageEvent(false), and neither of them navigates.
     */
    private fun login(context: Context) {
        Blog.d(TAG, "login: ${AuthManager.instance.currentUserInfo.imCode}")
        NimUIKit.login(
            LoginInfo(AuthManager.instance.currentUserInfo.imCode , AuthManager.instance.currentUserInfo.imToken),
            object : RequestCallback<LoginInfo> {
                override fun onSuccess(loginInfo: LoginInfo?) {
                    Blog.d(TAG,"onSuccess() called with: param = ${loginInfo?.account}")
                    //存储用户信息
                    DemoCache.setAccount(AuthManager.instance.currentUserInfo.imCode)
                    Preferences.saveUserAccount(loginInfo?.account)
                    Preferences.saveUserToken(loginInfo?.token)
                    //存储登录安全警告显示
                    CommonManager.instance.needShowLoginSecurityWarning = true
                    // Opens the main screen with the context given to login and tags the source as
                    // fromPwdLogin before announcing success.
                    ARouter.getInstance().build("/app/main").withString("from", "fromPwdLogin").navigation(context)
                    EventBus.getDefault().post(LoginMessageEvent(true))
                    // Reports a click event with an empty label and no extra parameters.
                    Hubble.onEvent(
                        context, EventType.CLICK.type,"6612729006221312","",hashMapOf()
                    )

                }

                override fun onFailed(code: Int) {
                    ToastUtils.showToast("失败:$code")
                    Blog.e(TAG,"onFailed() called with: code = [$code]")
                    EventBus.getDefault().post(LoginMessageEvent(false))
                }

                override fun onException(exception: Throwable?) {
                    // A null exception or a null message is interpolated as the text null.
                    ToastUtils.showToast("失败:${exception?.message}")
                    EventBus.getDefault().post(LoginMessageEvent(false))
                    exception?.printStackTrace()
                }

            })
    }

    override fun startIMLogin(context: Context) {
        //判断是否已保存有手动登录信息
        if (TextUtils.isEmpty(Preferences.getUserAccount()).or(TextUtils.isEmpty(Preferences.getUserToken()))){
            Blog.d(TAG, "手动登录")
            login(context)
        }else{
            Blog.d(TAG, "直接进行跳转")
            // This path calls navigation() without a context, unlike the path after a successful
            // login.
            ARouter.getInstance().build("/app/main").withString("from", "fromPwdLogin").navigation()
        }
    }

    /**
     * Ends the socket session, zeroes the app badge, blanks the access token, the imToken and the
     * saved credentials, and removes all web cookies. After that it logs out of NIM and clears
     * each module's stored data.
     */
    override fun clearIMInfo(context: Context) {
        SocketApi.instance.logout()
        Badger.updateBadgerCount(0)
        AuthManager.instance.accessToken = ""
        AuthManager.instance.currentUserInfo.imToken = ""
        Preferences.saveUserAccount("")
        Preferences.saveUserToken("")
        //清除cookie
        val cookieManager = CookieManager.getInstance()
        // A null callback means no notice is wanted when removal finishes.
        cookieManager.removeAllCookies(null)
        NimUIKit.logout()
        //清除IM缓存信息
        DemoCache.clear()
        //清除表情缓存信息
        CustomEmoticonManager.instance.clear()
        //清除群消息
        SessionGroupModel.instance.clean()
        SessionGroupHelper.clear()
        //清除启动页相关信息
        LaunchPageManager.instance.clear()
        //清除纪念日相关
        AnniversaryManager.getInstance().clear()
        //清除COMMON相关配置信息
        CommonManager.instance.clear()
        //清除互动草稿信息
        InteractDraftManager.instance.clear()
        //清除自定义表情信息
        EmojiFileUtils.deleteAllEmoji()
        //清除AI灵感录搜索的历史记录
        AINoteSearchHistoryManager.instance.clear()
    }

    /**
     * Sums the thumbnail, image and audio cache directories. The listener gets 0 for a null size,
     * a failure code or an exception, so an error looks the same as an empty cache.
     */
    override fun getIMCache(context: Context, listener: IMCacheListener?) {
        val cacheTypes:MutableList<DirCacheFileType> = ArrayList<DirCacheFileType>()
        cacheTypes.add(DirCacheFileType.THUMB)
        cacheTypes.add(DirCacheFileType.IMAGE)
        cacheTypes.add(DirCacheFileType.AUDIO)
        NIMClient.getService(MiscService::class.java).getSizeOfDirCache(cacheTypes, 0, 0).setCallback(
            object : RequestCallback<Long> {
                override fun onSuccess(size: Long?) {
                    if (size != null) {
                        listener?.getIMCacheSize(size)
                    }else{
                        listener?.getIMCacheSize(0)
                    }
                    Blog.i(TAG,"IM缓存:$size")
                }

                override fun onFailed(code: Int) {
                    listener?.getIMCacheSize(0)
                }

                override fun onException(exception: Throwable) {
                    listener?.getIMCacheSize(0)
                }
            }
        )
    }

    /**
     * Clears the same three cache types that getIMCache measures; only success is logged.
     */
    override fun clearIMCache(context: Context) {
        val cacheTypes:MutableList<DirCacheFileType> = ArrayList<DirCacheFileType>()
        cacheTypes.add(DirCacheFileType.THUMB)
        cacheTypes.add(DirCacheFileType.IMAGE)
        cacheTypes.add(DirCacheFileType.AUDIO)
        NIMClient.getService(MiscService::class.java).clearDirCache(cacheTypes, 0, 0).setCallback(
            object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Blog.i(TAG,"IM缓存清除成功")
                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable) {

                }
            }
        )
    }

}
