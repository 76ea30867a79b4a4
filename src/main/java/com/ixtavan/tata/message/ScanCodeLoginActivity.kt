/*
 * Routed at /message/scancode/login, this activity only supplies the scan-code-login layout and
 * adds nothing to its base class's onCreate.
 */
package com.ixtavan.tata.message

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle

import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.mvvm.BaseViewModel

@Route(path = "/message/scancode/login")
class ScanCodeLoginActivity : BaseMvvmActivity<BaseViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayout(): Int = R.layout.message_activity_scan_code_login



}
