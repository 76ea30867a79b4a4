/*
 * Decides what to do with the text read from a scanned code and also launches the scanner screen.
 * `handler` is the entry point. It first checks network access, then splits the input three ways.
 * URLs on one of the known backend hosts are resolved by the server and dispatched by type to
 * login, team joining or a web page. Other URLs open in the browser. Non-URL text is tried as a
 * device-ID upload payload. Most failure paths show an alert whose button posts
 * `ScanCodeResumeScanCodeEvent`, so the scanner can carry on. Rx work is tied to
 * `activity.mDisposable`, and `uploadDid` saves the confirmed device ID in shared preferences for
 * the next scan.
 */
package com.ixtavan.tata.common.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View

import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.LxInternalData
import com.ixtavan.tata.common.data.UploadDidBean
import com.ixtavan.tata.common.data.api.UploadDidService
import com.ixtavan.tata.common.data.repo.ITeamApiRepository
import com.ixtavan.tata.common.data.repo.TeamApiRepository
import com.ixtavan.tata.common.data.vo.UploadDidRequest
import com.ixtavan.tata.common.data.vo.UploadDidResponse
import com.ixtavan.tata.common.event.ScanCode2SurePageEvent
import com.ixtavan.tata.common.event.ScanCodeJoinTeamEvent
import com.ixtavan.tata.common.event.ScanCodeJoinTeamQuitActivityEvent
import com.ixtavan.tata.common.event.ScanCodeResumeScanCodeEvent
import com.ixtavan.tata.common.manager.Hubble
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.http.ENV_HOST
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeRequest
import com.bjhl.hubble.sdk.HubbleStatisticsSDK
import com.bjhl.hubble.sdk.model.EventType
import com.google.gson.Gson

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Holds no instance state, and the companion keeps one eagerly created shared instance that
 * `getInstance` returns.
 */
class ScanCodeHelper {

    companion object {

        /**
         * Preferences file and key for the device ID last confirmed in `uploadDid`, read back in
         * `isHandleCompassData` to prefill the confirm dialog.
         */
        private const val SP_NAME = "ScanCode"
        private const val KEY_DID = "did"

        internal val TAG = "ScanCodeHelper"

        /**
         * Repository shared by `qrcodeJoinTeam` and `joinTeam`.
         */
        private val teamApiRepository: ITeamApiRepository = TeamApiRepository.getInstance()

        private val instance = ScanCodeHelper()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * When `backtoLastActivity` is true, the scanned `result` is ignored here: the activity just
     * returns `RESULT_OK` with an empty `Intent` and finishes.
     */
    fun handler(activity: BaseActivity, result: String, backtoLastActivity: Boolean) {
        if (backtoLastActivity) {
            activity.setResult(Activity.RESULT_OK, Intent())
            activity.finish()
            return
        }

        // Checked before any parsing, so offline scans reach neither the server lookup nor the
        // browser, and the alert lets scanning resume.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            val content = activity.getString(R.string.common_connect_fail)
            showDialog(activity, content)
            Blog.e(TAG, "扫码后无网络")
            return
        }

        // Catches only exceptions thrown synchronously in this block; errors from the Rx calls
        // arrive in their own error lambdas.
        try {
            Blog.d(TAG, "扫码内容 $result")
            if (StringUtils.isURL(result)) {
                // The host belongs to one of the backend environments, so the server decides what
                // the code means; on a lookup error the raw scanned text is shown instead.
                if (isLingxiUrlHost(result)) {
                    Blog.d(TAG, "扫码结果是灵犀内部链接 $result")
                    AuthManager.getInstance().requestLxInternal(result)
                            .ioToMain().subscribe(
                                    { lxInternalData ->
                                        handleLxInternal(activity, lxInternalData, result)
                                        Blog.d(TAG, "扫码 灵犀内部业务 onResponse:$lxInternalData")
                                    },
                                    {
                                        showDialog(activity, result)
                                        Blog.d(TAG, "扫码 灵犀内部业务异常${it.message}")
                                    }).addTo(activity.mDisposable)
                } else {
                    Blog.d(TAG, "外部链接")
                    var url = formatUrlScheme(result)
                    if (url.contains("yxt") || url.contains("yunxuetang")) {
                        url = BackendEnv.getInstance().HOST.yxtRouterUrl + url
                    }
                    Blog.d(TAG, "url=${url}")

                    WebBrowserHelper.openWebBrowser(activity, url, false)
                    // The scanning activity is closed once the browser has been launched.
                    activity.finish()
                }
            } else {
                // A recognised upload payload is handled entirely by the dialog flow, so no alert
                // is shown for it.
                if (isHandleCompassData(activity, result)) return
                Blog.d(TAG, "showDialog: 扫码结果不是url")
                showDialog(activity, result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true as soon as the device-ID lookup has been requested; the dialog appears later in
     * the `getDid` callback. Returns false when the text is not valid JSON for `UploadDidBean`
     * (caught by `runCatching`) or when `url` or `uuid` is null or blank. The `return false` exits
     * this function directly.
     */
    private fun isHandleCompassData(activity: BaseActivity, result: String): Boolean {
        return runCatching {
            val gson = Gson()
            val data = gson.fromJson(result, UploadDidBean::class.java)
            val url = data.url
            val uuid = data.uuid
            if (url.isNullOrBlank() || uuid.isNullOrBlank()) return false
            HubbleStatisticsSDK.getDid { did ->
                val preDid = AppConfig.getSharedPreferences(SP_NAME).getString(KEY_DID, "")
                // A stored ID wins over the SDK one; an empty stored value counts as absent. For
                // example, stored `""` plus SDK `abc` shows `abc`.
                val confirmDid = if (TextUtils.isEmpty(preDid)) did else preDid
                DialogUtils.showDeviceConfirmDialog(activity, "当前设备ID", confirmDid!!, "确认", "取消",
                        object : DialogUtils.DeviceConfirmClickListener {
                            override fun onClick(view: View, did: String) {
                                // Uploads the ID handed back by the dialog's listener, which is
                                // the value the user confirmed.
                                uploadDid(activity, data, did)
                            }
                        },
                        { _ ->
                            Blog.d(TAG, "罗盘扫码关闭确认弹窗")
                            // Cancelling the dialog sends the scanner back to scanning.
                            EventBus.getDefault().post(ScanCodeResumeScanCodeEvent(true))
                        })
            }
            true
        }.getOrElse { false }
    }

    /**
     * Shows a loading dialog and saves `did` before the request, so the value is remembered even
     * if the upload fails. It then posts `uuid` and `did` to the URL taken from the scanned
     * payload, through Retrofit's async `enqueue`.
     */
    internal fun uploadDid(activity: BaseActivity, data: UploadDidBean, did: String) {
        val promptDialog = DialogUtils.createPromptDialog(activity, null, true, com.ixtavan.tata.library.R.drawable.library_toast_loading)
        promptDialog.show()
        //保存did，下次打开直接填入
        AppConfig.getSharedPreferences(SP_NAME).edit().putString(KEY_DID, did).apply()
        BackendService.getInstance().createService(UploadDidService::class.java)
                .upload(data.url, UploadDidRequest(data.uuid, did))
                .enqueue(object : Callback<UploadDidResponse> {
                    override fun onFailure(call: Call<UploadDidResponse>, t: Throwable) {
                        promptDialog.dismiss()
                        // The loading dialog is dismissed first in every case; an alert is skipped
                        // when the activity is already closing.
                        if (activity.isFinishing) return
                        Blog.d(TAG, "罗盘扫码上传did失败," + t.message)
                        showDialog(activity, t.message ?: "连接失败")
                    }

                    override fun onResponse(call: Call<UploadDidResponse>, response: Response<UploadDidResponse>) {
                        promptDialog.dismiss()
                        val body = response.body()
                        // `code` counts as success only if it parses as a number equal to zero. So
                        // `"0"` and `"0.0"` pass, while a non-numeric code or a null body (for
                        // example on an HTTP error) takes the failure branch.
                        if (body != null && body.code.toDoubleOrNull() == 0.0) {
                            ToastUtils.showSuccessImageToast(activity, body.data)
                            activity.finish()
                        } else {
                            Blog.d(TAG, "罗盘扫码上传did失败,${body?.data}")
                            showToast(body?.data ?: "连接失败")
                            // After a failed upload the toast is shown and scanning resumes.
                            EventBus.getDefault().post(ScanCodeResumeScanCodeEvent(true))
                        }
                    }
                })
    }

    /**
     * The alert's button posts the resume event, which the scanning screen uses to restart
     * scanning.
     */
    internal fun showDialog(activity: BaseActivity, content: String) {
        DialogUtils.showAlertDialog(activity, View.OnClickListener { EventBus.getDefault().post(ScanCodeResumeScanCodeEvent(true)) }, content, true)

    }

    /**
     * Compares the scanned host against the API hosts of all four environments, whichever one the
     * app is currently using.
     */
    private fun isLingxiUrlHost(result: String): Boolean {
        return TextUtils.equals(Uri.parse(result).host, Uri.parse(ENV_HOST.URL_HOST_PROD.apiUrl).host)
                || TextUtils.equals(Uri.parse(result).host, Uri.parse(ENV_HOST.URL_HOST_DEV.apiUrl).host)
                || TextUtils.equals(Uri.parse(result).host, Uri.parse(ENV_HOST.URL_HOST_TEST.apiUrl).host)
                || TextUtils.equals(Uri.parse(result).host, Uri.parse(ENV_HOST.URL_HOST_BETA.apiUrl).host)
    }

    private fun formatUrlScheme(result: String): String {
        return if (Uri.parse(result).scheme != null) {
            result
        } else "http://$result"
    }

    /**
     * Dispatches on the server-assigned `type`: 1 is login, 2 is join team, and 3 opens `body` as
     * a URL (null becomes empty). Any other type shows the raw scanned text.
     */
    private fun handleLxInternal(activity: BaseActivity, lxInternalData: LxInternalData, result: String) {
        when (lxInternalData.type) {
            // 扫码登录
            1 -> {
                qrcodeLogin(activity, lxInternalData)
            }
            // 扫码进群
            2 -> {
                qrcodeJoinTeam(activity, lxInternalData)
            }
            // 打开网页
            3 -> {
                openWebView(activity, lxInternalData.body ?: "")
            }
            else -> {
                showDialog(activity, result)
            }
        }
    }

    /**
     * Only the exact string `"false"` in `inside` leads to a join request. Any other value,
     * including null, is treated as already a member: the quit event is posted and, if `teamImId`
     * exists, the group-open event follows.
     */
    private fun qrcodeJoinTeam(activity: BaseActivity, lxInternalData: LxInternalData) {
        teamApiRepository
                .scanTeamQrcode(ScanTeamQrcodeRequest(lxInternalData.body))
                .ioToMain()
                .subscribe(
                        { data ->
                            if (data.inside == "false") {
                                joinTeam(activity, lxInternalData.body)
                            } else {
                                EventBus.getDefault().post(ScanCodeJoinTeamQuitActivityEvent())
                                data.teamImId?.let {
                                    Blog.d(TAG, "teamImId=${it}")
                                    EventBus.getDefault().post(ScanCodeJoinTeamEvent(groupId = it, context = activity))
                                }
                            }

                        },
                        {
                            // A non-API error has no code, so the message reads `扫码进群失败 null`.
                            val errorCode = (it as? ApiException)?.code
                            showDialog(activity, "扫码进群失败 $errorCode")
                            Blog.e("扫码进群失败:$it")
                            it.printStackTrace()
                        }
                )
                .addTo(activity.mDisposable)
    }

    /**
     * Sends the current user's name and the code body. On success it posts an event carrying the
     * body to open the confirm page, and this activity is not finished here.
     */
    private fun qrcodeLogin(activity: BaseActivity, lxInternalData: LxInternalData) {
        AuthManager.getInstance().qrcodeLogin(AuthManager.getInstance().getCurrentUserInfo().name, lxInternalData.body).ioToMain().subscribe(
                {
                    EventBus.getDefault().post(ScanCode2SurePageEvent(lxInternalData.body, activity))
                },
                {
                    val errorCode = (it as? ApiException)?.code
                    showDialog(activity, "扫码登录失败 $errorCode")
                    Blog.e("扫码登录失败:$it")
                    it.printStackTrace()
                }
        ).addTo(activity.mDisposable)
    }

    /**
     * Finishes the scanning activity before posting the quit and group-open events. The group-open
     * event is sent only when the response includes `teamImId`.
     */
    private fun joinTeam(activity: BaseActivity, data: String) {
        teamApiRepository
                .joinTeamQrcode(ScanTeamQrcodeRequest(data))
                .ioToMain()
                .subscribe(
                        { data ->
                            Blog.d("Mira1", " data=${data}")
                            activity.finish()
                            EventBus.getDefault().post(ScanCodeJoinTeamQuitActivityEvent())
                            data.teamImId?.let {
                                EventBus.getDefault().post(ScanCodeJoinTeamEvent(groupId = it, context = activity))
                            }
                            Blog.d("Mira1", "加群成功")
                        },
                        {
                            val errorCode = (it as? ApiException)?.code
                            showDialog(activity, "扫码进群失败 $errorCode")
                            Blog.d("joinTeam 失败:${it.message}")
                            it.printStackTrace()
                        }
                ).addTo(activity.mDisposable)
    }

    /**
     * Requests the camera permission and, once granted, picks the scan route (`/hw/scan` when
     * `RockUtils.useHwScan()`, else `/zxing/main`). `LogisticsCenter.completion` resolves the
     * route's destination class, so a plain `Intent` can be started for a result with
     * `requestCode`. The click event below is logged on every call, whether or not permission is
     * granted.
     */
    fun goToZxing(activity: BaseActivity, requestCode: Int, showScan: Boolean = true, from: String = "") {
        PermissionsHelper.getInstance().requestPermission(activity, arrayOf(Manifest.permission.CAMERA), {
            if (it) {
                var zxingActivityPath = "/zxing/main"
                if (RockUtils.useHwScan()) {
                    zxingActivityPath = "/hw/scan"
                }
                val intent = Intent(activity, ARouter.getInstance().build(zxingActivityPath).also { p -> LogisticsCenter.completion(p) }.destination)
                intent.putExtra("ai_text_picker_show_scan", showScan)
                intent.putExtra("text_picker_from", from)
                activity.startActivityForResult(intent, requestCode)
            } else {
                showToast("需要去配置相机权限")
            }
        })
        Hubble.onEvent(activity, EventType.CLICK.type, "6612604477794304", "", hashMapOf())
    }

    /**
     * Logs a click event carrying the given app code and name as parameters.
     */
    fun workspaceEvent(context: Context, appCode: String, name: String) {
        val hashMap = HashMap<String, String>()
        hashMap["appCode"] = appCode
        hashMap["name"] = name
        Hubble.onEvent(context, EventType.CLICK.type, "6612673592584192", "", hashMap)
    }

    /**
     * Used for server type 3; the scanning activity closes after the browser opens.
     */
    private fun openWebView(activity: BaseActivity, url: String) {
        WebBrowserHelper.openWebBrowser(activity, url, false)
        activity.finish()
    }
}
