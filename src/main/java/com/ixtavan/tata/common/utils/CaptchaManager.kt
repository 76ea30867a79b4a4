/*
 * Shows a NetEase captcha and reports the outcome through a callback, as a map with the single key
 * "validate". Every showCaptcha call re-initializes the captcha SDK singleton with a fresh
 * configuration and then asks it to validate. A non-empty token means success, while an empty
 * string means an error occurred or the user closed the captcha.
 */
package com.ixtavan.tata.common.utils

import android.content.Context

import com.ixtavan.tata.library.utils.Blog
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener

class CaptchaManager {

    fun showCaptcha(context: Context, callback: (Map<String, Any>) -> Unit) {
        val config = CaptchaConfiguration.Builder()
            .captchaId("YOUR_CAPTCHA_ID")
            .touchOutsideDisappear(false)
            .listener(object : CaptchaListener {
                override fun onCaptchaShow() {
                    Blog.d(TAG, "onCaptchaShow")
                }

                override fun onValidate(
                    result: String,
                    validate: String,
                    msg: String,
                    captchaType: String,
                    errorValidate: String
                ) {
                    Blog.d(
                        TAG,
                        "onValidate. result: $result, validate: $validate, msg: $msg, captchaType: $captchaType, errorValidate: $errorValidate"
                    )
                    // An empty validate value invokes nothing, so on this path the callback fires
                    // only with a real token.
                    if (validate.isEmpty()) {
                        return
                    }
                    callback.invoke(
                        mapOf(
                            "validate" to validate
                        )
                    )
                }

                override fun onError(code: Int, msg: String) {
                    Blog.e(TAG, "onError. code: $code, msg: $msg")
                    callback.invoke(
                        mapOf(
                            "validate" to ""
                        )
                    )
                }

                override fun onClose(closeType: Captcha.CloseType) {
                    Blog.d(TAG, "onClose. closeType: $closeType")
                    // Only a close by the user reports failure; other close types invoke no
                    // callback.
                    if (closeType == Captcha.CloseType.USER_CLOSE) {
                        callback.invoke(
                            mapOf(
                                "validate" to ""
                            )
                        )
                    }
                }
            })
            .build(context)
        val captcha = Captcha.getInstance()
        captcha.init(config)
        captcha.validate()
    }

    companion object {
        private const val TAG = "CaptchaManager"

        @JvmStatic
        val instance: CaptchaManager by lazy {
            CaptchaManager()
        }
    }

}
