/*
 * Hands WXEntryActivity responses as the WeChat SDK would and checks two outcomes. A denied
 * sign-in reaches the JS callback registered under wxLogin and the activity finishes. An entry the
 * SDK can't handle finishes at once.
 */
package com.ixratro.aigcstar.tata

import android.os.Looper
import com.ixratro.aigcstar.tata.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /** A sign-in answer as WeChat hands it over (SendAuth.Resp's own bytecode fails the JVM's verifier). */
    private class SignInAnswer(code: Int) : BaseResp() {
        /**
         * The given code is what the entry reports back; ERR_AUTH_DENIED reaches the callback as
         * the string "-4".
         */
        init { errCode = code }
        /**
         * Returning COMMAND_SENDAUTH marks this response as a sign-in answer.
         */
        override fun getType() = ConstantsAPI.COMMAND_SENDAUTH
        override fun checkArgs() = true
    }

    @Test
    fun refusedSignInReachesTheWxLoginCallbackAndTheEntryCloses() {
        var answer: Any? = null
        addCallback<Any?>("wxLogin") { answer = it }
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        activity.onResp(SignInAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED))
        // The callback runs on the main looper, so the clock is advanced before answer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // errCode is delivered as a string, not an Int.
        assertEquals(mapOf("errCode" to "-4", "errMsg" to "请求被拒绝"), answer)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEntryTheSdkCannotHandleCloses() {
        // WxUtils.initSdk can't run on this JVM, so handleIntent meets an uninitialised SDK.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
    }
}
