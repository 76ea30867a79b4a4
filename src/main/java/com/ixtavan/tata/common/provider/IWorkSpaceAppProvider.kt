/*
 * Service interface for opening workbench app items and Jockey web views from a FragmentActivity.
 */
package com.ixtavan.tata.common.provider

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.data.WorkbenchAppItem
import io.reactivex.disposables.CompositeDisposable

interface IWorkSpaceAppProvider : IProvider {
    fun clickAppItem(
        activity: FragmentActivity,
        item: WorkbenchAppItem,
        compositeDisposable: CompositeDisposable
    )

    /**
     * needRequestId defaults to false and appCode has a default too, so callers may pass only the
     * url and name.
     */
    fun goToJockeyWebView(
        activity: FragmentActivity,
        appUrl: String,
        appName: String,
        needRequestId: Boolean = false,
        appCode: String = ""
    )
}
