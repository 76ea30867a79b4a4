/*
 * Serves the page's getUserLocation call: once location permission is granted, it requests a
 * location fix and replies with a small JSON string of latitude and longitude. When the page asks
 * for GPS, which is the default, and the GPS provider is off, it shows a dialog leading to the
 * location settings instead. Refused permission shows a dialog that closes the activity. The GPS
 * dialog is kept in openGpsDialog, so it is built once and can be dismissed when a fix is
 * requested.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.location.ILocationProvider
import com.ixtavan.tata.common.location.LocationProviderHelper
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONObject

/**
 * @Package com.ixtavan.tata.common.jockey.jsbridge
 */
@JsBridgeEvent("getUserLocation")
class UserLocation : IRegisterHandler {

    /**
     * Created lazily by showOpenGPSDialog and reused on later calls; getLocation dismisses it if
     * it is showing.
     */
    private var openGpsDialog: Dialog? = null

    private val TAG = "UserLocation"

    /**
     * Kept as a field because it is read inside the permission callback; a call whose data is not
     * a JSONObject keeps the value from the previous call.
     */
    private var useGPS: Boolean = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        Blog.i(TAG, "data:" + data?.toString())
        if (data is JSONObject) {
            // An absent useGPS key counts as true.
            useGPS = data.optBoolean("useGPS", true)
        }
        PermissionsHelper.getInstance().requestPermission(
            jockeyWebViewActivity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            { permissionGranted ->
                if (permissionGranted) {
                    if (useGPS) {
                        val locationManager =
                            jockeyWebViewActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                        // 如果GPS模块可用
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            getLocation(jockeyWebViewActivity, callback)
                        } else {
                            showOpenGPSDialog(jockeyWebViewActivity)
                        }
                    } else {
                        // With useGPS false, the provider state is not checked at all.
                        getLocation(jockeyWebViewActivity, callback)
                    }

                } else {
                    showNoPermissionDialog(jockeyWebViewActivity)
                }
            })

    }

    private fun getLocation(
        activity: BaseActivity,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        if (openGpsDialog != null && openGpsDialog!!.isShowing) {
            openGpsDialog!!.dismiss()
        }
        LocationProviderHelper.getProvider().requestLocation(
            activity,
            object : ILocationProvider.Callback {
                override fun onSuccess(longitude: Double, latitude: Double, address: String) {
                    // Produces text, not a JSONObject; for example, latitude 31.2 and longitude
                    // 121.5 give {"lat":31.2,"lon":121.5}, since %s formats each Double with its
                    // toString form.
                    val location = String.format("{\"lat\":%s,\"lon\":%s}", latitude, longitude)
                    Blog.i(TAG, "location:" + location)
                    callback?.onResult(location)
                }
            }.also { Blog.d(TAG, "getLocation: $it") })
    }

    private fun showNoPermissionDialog(activity: BaseActivity) {
        DialogUtils.showAlertDialog(
            activity, View.OnClickListener {
                // Confirming the no-permission dialog closes the whole web activity.
                activity.finish()
            },
            "请在\"设置-权限管理-获取定位\"选项中，允许灵犀访问你的位置信息", false
        )
    }

    private fun showOpenGPSDialog(activity: BaseActivity) {
        if (openGpsDialog == null) {
            openGpsDialog = DialogUtils.createSubmitDialog(
                activity, activity.getString(R.string.common_tips),
                activity.getString(R.string.common_need_open_gps),
                activity.getString(R.string.common_to_set),
                activity.getString(R.string.common_temporarily_not_open),
                View.OnClickListener {
                    try {
                        // If no activity handles the location-settings screen, the general
                        // settings screen opens instead.
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                },
                View.OnClickListener {
                    // Declining to turn on GPS closes the whole web activity.
                    activity.finish()
                })
        }
        // Stops show from being called on a dialog that is already visible when the call repeats
        // while it is up.
        if (openGpsDialog != null && !openGpsDialog!!.isShowing) {
            openGpsDialog!!.show()
        }

    }

}
