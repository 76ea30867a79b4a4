/*
 * Activity routed at /common/wps_previewer that reuses the web browser screen. Before loading a
 * preview URL, it fetches an auth code through the view model and appends that code as the
 * authorizationCode parameter. A loading state covers the request and gives way to content on
 * either outcome. Failures appear as a short toast, and the subscription is added to mDisposable.
 */
package com.ixtavan.tata.common.webbrowser

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ReflectUtil

@Route(path = "/common/wps_previewer")
open class WpsPreviewerActivity : WebBrowserActivity() {
    companion object {
        const val TAG = "WpsPreviewerActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills fields marked for route injection after the base setup has run.
        ARouter.getInstance().inject(this)
    }


    @SuppressLint("CheckResult")
    override fun startLoadUrl(wpsurl: String) {
        mStatusLayoutManager.showLoading()

        // Fetch an auth code first, then load the preview URL with it appended
        mViewModel.getIxtavanAuthCode()
            .subscribe({
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()

                Blog.d(TAG, "getAuthCode:$it")
                if (TextUtils.isEmpty(it)) {
                    // In RxJava's lambda subscriber, an exception thrown here is routed to the
                    // error callback below, so an empty code ends in a toast.
                    throw ApiException(-1, "AuthCode为空")
                }
                // The code is joined with &, so wpsurl must already carry a query string. For
                // example, view?id=1 with code abc becomes view?id=1&authorizationCode=abc.
                val url = String.format("%s&authorizationCode=%s", wpsurl, it)
                super.startLoadUrl(url)
            }, {
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                it.printStackTrace()
                Blog.d(TAG, "throwable:" + it.message)
                Toast.makeText(this, it.message ?: it.toString(), Toast.LENGTH_SHORT).show()

            }).addTo(mDisposable)
    }

    override fun createViewModel(): WebBrowserActivityViewModel {
        // Gets the view model class from the generic type of the superclass. The registered
        // factory is used when present; otherwise the default provider is used.
        val viewModel = ReflectUtil.getGenericType<WebBrowserActivityViewModel>(javaClass.superclass!!)
        return getViewModelFactory()?.let { ViewModelProvider(this, it).get(viewModel) }
                ?: ViewModelProvider(this).get(viewModel)
    }
}
