/*
 * Keeps the signed-in user's session state and wraps the login, QR-code and user-data endpoints as
 * RxJava observables. Tokens, decrypt keys, current user info and the remark map are read and
 * written straight through the model supplied by BaseModelManager. privateProtocol, timeStamp,
 * versionReport and otherInfo instead copy the model's value once, when the singleton is built,
 * and each later assignment writes both the field and the model. A typical flow is login, then
 * saveToken, which stores both tokens and starts the persons and decrypt-key fetches; refresh
 * replaces the tokens later and calls reLogin if it fails.
 */
package com.ixtavan.tata.common.user

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.LxInternalData
import com.ixtavan.tata.common.data.vo.NavigationInfo
import com.ixtavan.tata.common.data.vo.Other
import com.ixtavan.tata.common.data.vo.TrtcUserSig
import com.ixtavan.tata.common.event.BottomBarPreloadEvent
import com.ixtavan.tata.common.event.LoginMessageEvent
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpNoDataResponse
import com.ixtavan.tata.common.navigation.NavigationManager
import com.ixtavan.tata.common.provider.IMLoginService
import com.ixtavan.tata.common.provider.IStartupManager
import com.ixtavan.tata.common.provider.RemarkNameChangedNotifyService
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.provider.RouteServiceManager
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.AppUtils
import com.ixtavan.tata.library.utils.Blog
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class AuthManager : BaseModelManager<AuthModel>(AuthModel::class.java) {

    /**
     * Holds the logout alert so that showLogoutTips does not stack a second one while this one is
     * still showing.
     */
    private var dialog: Dialog? = null
    var tempAccessToken: String? = null
    var tempRefreshToken: String? = null

    /**
     * Read from the model only when the instance is created, so changes made on the model directly
     * are not seen here; assigning this property updates both copies.
     */
    var privateProtocol:Boolean=model.privateProtocol
        set(value){
            field = value
            model?.privateProtocol = value
        }

    var timeStamp:Long=model.timeStamp
        set(value){
            field = value
            model?.timeStamp = value
        }

    var versionReport:String=model.versionReport
        set(value){
            field = value
            model?.versionReport = field
        }

    var otherInfo: List<Other> = model.otherInfo
        set(value){
            field = value
            model?.otherInfo = field
        }

    companion object {
        /**
         * lazy's default synchronized mode builds one AuthManager even when first reached from
         * several threads; getInstance() and instance both return it.
         */
        private val lazyInstance: Lazy<AuthManager> = lazy {
            AuthManager()
        }

        const val CLIENT_ID = "client_ei_app"
        const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
        const val GRANT_TYPE_PASSWORD = "password"
        const val GRANT_TYPE_QRCODE = "qrcode"
        const val GRANT_TYPE_REFRESH_TOKEN = "refresh_token"

        @JvmStatic
        fun getInstance() = lazyInstance.value

        @get:JvmName("instance")
        val instance: AuthManager get() = lazyInstance.value
    }

    /**
     * Created on the first request rather than when the manager is constructed.
     */
    private val authApi: IAuthApi by lazy {
        BackendService.getInstance().createService(IAuthApi::class.java)
    }

    private val scanApi: ScanApi by lazy {
        BackendService.getInstance().createService(ScanApi::class.java)
    }

    fun requestLxInternal(url:String): Observable<LxInternalData> {
        return scanApi.requestLxInternal(url)
            .compose(ApiTransformer())
            .map { it.data }

    }

    /**
     * Sends the scanned qrcodeId with the qrcode grant type and the shared client id and secret;
     * the transformed result goes back to the caller as is.
     */
    fun qrcodeLogin(username:String,qrcodeId:String): Observable<Any> {
        return scanApi.qrcodeLogin(username,qrcodeId,GRANT_TYPE_QRCODE,CLIENT_ID,CLIENT_SECRET)
            .compose(ApiTransformer())
    }

    fun qrcodeAgree(qrcodeId:String): Observable<Any> {
        return scanApi.qrcodeAgree(qrcodeId)
            .compose(ApiTransformer())

    }

    fun qrcodeCancel(qrcodeId:String): Observable<Any> {
        return scanApi.qrcodeCancel(qrcodeId)
            .compose(ApiTransformer())

    }


    /**
     * Unlike the other calls, this passes true to ApiTransformer. Nothing is stored here: tokens
     * reach the model only through saveToken or refresh.
     */
    fun login(username: String, password: String): Observable<LoginData> {


        return authApi.login(username,password, GRANT_TYPE_PASSWORD, CLIENT_ID, CLIENT_SECRET)
            .compose(ApiTransformer(true))
            .map { it.data }
    }

    /**
     * No transformer or scheduler is applied, so the caller chooses threads and handles errors.
     */
    fun logout(): Observable<HttpNoDataResponse> {
        return authApi.logout()
    }

    fun reLogin(){
        reLoginWithDialog()
    }

    /**
     * Posts a logged-out event, then clears IM info through the routed service (skipped when no
     * service is provided), then hands off to TaTaRNUtils.reLogin. Stored tokens are not cleared
     * here.
     */
    fun reLoginWithDialog() {
        val service = RouteServiceManager.provide(
            IMLoginService::class.java,
            "/message/imlogin"
        )
        EventBus.getDefault().post(LoginMessageEvent(false))
        service?.clearIMInfo(AppConfig.application)
        TaTaRNUtils.reLogin()
    }

    private fun alertKickByOtherClient() {
        // Waits 300 ms and then shows the tip on the main thread; if that step throws, it goes
        // straight to reLogin instead.
        Observable.timer(300, TimeUnit.MILLISECONDS)
            .ioToMain()
            .subscribe({
                showLogoutTips()
            }, {
                it.printStackTrace()
                reLogin()
                Blog.e("showLogoutTips", "message:" + it.message)

            })

    }

    private fun showLogoutTips() {

        // A dialog needs a live window, so nothing is shown when there is no top activity or when
        // it is finishing or destroyed.
        val currentActivity = ActivityUtils.getInstance().getTopActivity() ?: return
        if (currentActivity.isDestroyed || currentActivity.isFinishing) {
            Blog.d(
                "showLogoutTips",
                currentActivity.isDestroyed.toString() + " " + currentActivity.isFinishing.toString()
            )
            return
        }
        if (dialog != null && dialog!!.isShowing) {
            Blog.d("showLogoutTips", "dialog.isShowing")
            return
        }
        // The button calls reLogin; the dialog is kept in the field so that a repeat call sees it
        // as showing.
        dialog = DialogUtils.createAlertDialog(
            currentActivity,
            View.OnClickListener {
                reLogin()
            },
            "已退出登录",
            false,
            currentActivity.resources.getString(R.string.ok)
        )
        dialog?.show()

    }


    /**
     * ioToMain comes before map, so the tokens are saved on the main thread. The `!!` turns a
     * response with null data into an error, which doOnError logs and answers with reLogin.
     * doOnError does not swallow it, so the subscriber still receives the error.
     */
    fun refresh(token: String) = authApi.refresh(
        GRANT_TYPE_REFRESH_TOKEN,
        CLIENT_ID,
        CLIENT_SECRET,
        token
    ).ioToMain()
        .map {
            it.data!!.apply {
                it.data?.let {
                    // Inside apply, `it` is still the whole response, so both tokens are taken
                    // from its data, the same object this block returns.
                    this@AuthManager.accessToken = it.accessToken
                    this@AuthManager.refreshToken = it.refreshToken
                }
            }
        }
        .doOnError {
            it.printStackTrace()
            reLogin()
        }


    /**
     * Stores both tokens, then starts two background fetches. Their results only update the model,
     * so callers cannot wait for them.
     */
    @SuppressLint("CheckResult")
    fun saveToken(accessToken: String, refreshToken: String) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        getPersons()
        getDecryptKeys()
    }

    /**
     * decryptKeys is replaced only when data is non-null; on an error the previous keys stay.
     */
    private fun getDecryptKeys() {
        authApi.getDecryptKeys()
            .compose(ApiTransformer())
            .map { it.data }
            .ioToMain()
            .subscribe({
                it?.let {
                    decryptKeys = it
                }
            }, {
                it.printStackTrace()
            })

    }

    /**
     * Unlike versionReport and the other cached fields, this reads and writes the model on every
     * access.
     */
    var decryptKeys: HashMap<String,String>
        get()= model.decryptKeys
        set(value) { model.decryptKeys = value }


    var accessToken: String
        get() = model.accessToken
        set(value) {
            model.accessToken = value
        }

    var refreshToken: String
        get() = model.refreshToken
        set(value) {
            model.refreshToken = value
        }


    /**
     * Only the access token is checked; a missing refresh token still counts as signed in.
     */
    fun tokenNotEmpty(): Boolean {
        return !TextUtils.isEmpty(model.accessToken)
    }

    /**
     * On success this stores the user info, then resolves the /app/startup route. If that route is
     * an IStartupManager, initAfterLogin gets the displayNumber; any other result skips that step
     * without error.
     */
    fun doRequestCurrentUserInfo(): Observable<CurrentUserInfo> {
        return authApi.getCurrentUserInfo()
            .compose(ApiTransformer())
            .map {
                it.data?.let {
                    currentUserInfo = it
                    ARouter.getInstance()
                        .build("/app/startup")
                        .navigation().let {
                            if (it is IStartupManager)
                                it
                            else null
                        }?.initAfterLogin(it.displayNumber)
                }
                it.data
            }
    }

    @get:JvmName("currentUserInfo")
    var currentUserInfo: CurrentUserInfo
        get() = model.currentUserInfo
        /**
         * The setter is private, so only doRequestCurrentUserInfo replaces the whole object;
         * saveAvatar changes a field in place.
         */
        private set(value) {
            model.currentUserInfo = value
        }

    fun getCurrentUserInfo(): CurrentUserInfo = currentUserInfo

    @SuppressLint("CheckResult")
    fun getPersons() {
        // The result is discarded; the only effect is the remarkHashMap update done inside
        // getPersonsForObservable.
        getPersonsForObservable().subscribe({
        }, {
            it.printStackTrace()

        })
    }

    /**
     * The persons map is fetched again first, so the routed service is notified with imCode only
     * after the new remark names are stored.
     */
    fun remarkNameChanged(imCode: String){
        getPersonsForObservable().subscribe({
            (ARouter.getInstance()
                .build("/message/remark_name_changed")
                .navigation() as RemarkNameChangedNotifyService).remarkNameChanged(imCode)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Each non-null payload replaces remarkHashMap as a whole; a null payload leaves the old map
     * in place.
     */
    fun getPersonsForObservable()= authApi.getPersons()
        .compose(ApiTransformer())
        .ioToMain()
        .map {
            it.data?.let {
                remarkHashMap = it
                Blog.d("it" + it)
            }
            it.data
        }

    /**
     * The key is the version name plus "_" plus the API host, e.g. version "1.0" and host "h" give
     * "1.0_h". It is saved only after the report succeeds, so a failed report is retried on the
     * next call.
     */
    fun reportVersionToServer(){
        // 版本号_（测试/预发布/正式）
        val versionInfo=AppUtils.getVerName(context)+"_"+ Uri.parse(BackendEnv.getInstance().HOST.apiUrl).host
        if(TextUtils.equals(versionReport,versionInfo)){
            return
        }
        authApi.reportVersionToServer()
            .ioToMain()
            .subscribe({
                versionReport=versionInfo
            },{
                it.printStackTrace()
            })
    }

    fun saveNavigationInfo(navigationInfo: NavigationInfo){
        Blog.d("NavigationInfo","saveNavigationInfo() called with: navigationInfo = [" + navigationInfo + "]")
        // The tab bar is updated on every call, even when the others list has not changed.
        setTabBar(navigationInfo)
        if (otherInfo == navigationInfo.others) {
            return
        }
        otherInfo = navigationInfo.others

        val accessUrl = getAccessUrl("99999")
        if (accessUrl.isNotEmpty()){
        }
    }

    /**
     * The preload event is posted only for a non-empty tabBar, and tabBarInfos is assigned after
     * that post.
     */
    private fun setTabBar(navigationInfo: NavigationInfo) {
        NavigationManager.getInstance().tabBar = navigationInfo.tabBar
        if (navigationInfo.tabBar.isNotEmpty()) {

            EventBus.getDefault().post(BottomBarPreloadEvent())
        }

        NavigationManager.getInstance().tabBarInfos = navigationInfo.tabBarInfos
    }

    /**
     * The first entry with a matching appCode decides: it returns that entry's linkAddress, or ""
     * when the link is empty, and later duplicates are never checked. With no match it returns "".
     */
    fun getAccessUrl(appCode: String): String {
        otherInfo?.let {
            for (other in it) {
                if (other.appCode == appCode) {
                    return if (!TextUtils.isEmpty(other.linkAddress)) {
                        other.linkAddress
                    } else ""
                }
            }
        }
        return ""
    }

    /**
     * Unlike getAccessUrl, a matching entry that lacks an icon or a link is skipped and the scan
     * goes on, so a later duplicate that has both can be returned.
     */
    fun getAnniversary(appCode: String): Other? {
        otherInfo?.let {
            for (other in it) {
                if (other.appCode == appCode && !TextUtils.isEmpty(other.defaultIcon) && !TextUtils.isEmpty(
                        other.linkAddress
                    )
                ) {
                    return other
                }
            }
        }
        return null
    }

    var remarkHashMap: HashMap<String, RemarkPersonBean>
        get() = model.remarkHashMap
        set(value) {
            model.remarkHashMap = value
        }

    /**
     * Changing entries of remarkHashMap in place does not go through its setter; this call saves
     * the model as it stands.
     */
    fun updateRemarkHashMap() {
        model.save()
    }

    /**
     * Returns true only when an entry exists for this displayNumber and its externalContact is
     * exactly 1; a null or unknown number gives false.
     */
    fun isExternalContact(displayNumber: String?): Boolean {
        if (displayNumber == null) {
            return false
        }
        return remarkHashMap[displayNumber]?.externalContact == 1
    }

    fun getTrtcUserSig(): Observable<TrtcUserSig> = authApi.getUserSig()
        .compose(ApiTransformer())
        .map { it.data }

    /**
     * Changes the current user info object in place and then saves the model.
     */
    fun saveAvatar(avatar: String) {
        currentUserInfo.avatar = avatar
        model.save()
    }
}
