package com.ixratro.aigcstar.tata.rnmodule.message

import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReadableMap
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.MainActivity
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.netease.nim.uikit.UikitScreens
import com.netease.nimlib.sdk.NimServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The IM jobs JavaScript drives through mdRNEventEmitter.nativeMethod, against the in-memory IM
 * server: sign in and out, native's imFetchInfo answered by
 * JS's imFetchInfoRespose (30), the verify-code view (32).
 */
@RunWith(RobolectricTestRunner::class)
class ImNativeMethodsTest {
    private lateinit var activity: FragmentActivity
    private lateinit var js: JsSide


    @Before
    fun setUp() {
        UikitScreens.hostSetting()
        NimServer.reset()
        NimServer.registerAccount("me", "tk-me")
        NimServer.registerAccount("you", "tk-you")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        js = JsSide(activity)
    }

    @After
    fun tearDown() {
        NimServer.reset()
    }

    private fun isImLogin() = MethodUtils.syncMap["isImLogin"]!!.invoke(emptyMap(), activity)

    @Test
    fun jsSignsInAndOut() {
        // What JS's initSdk (InitSdkAction) does for IM, after WxUtils.initSdk, which can't run on a JVM:
        // the WeChat SDK's class files carry no stack map frames and fail verification.
        NimInIt.init(activity.application, "", "", MainActivity::class.java) {}
        js.resolved("imInit", "yxAppKey", "key", "yxUserId", "me", "imToken", "tk-me", "antiSpamAdSubLabels", "")

        val refused = js.call("imLogin", "yxUserId", "me", "imToken", "stolen")
        assertEquals("302", refused.code)
        assertEquals(false, isImLogin())

        js.resolved("imLogin", "yxUserId", "me", "imToken", "tk-me")
        assertEquals(true, isImLogin())

        js.resolved("imLogout")
        assertEquals(false, isImLogin())
    }

    @Test
    fun nativeAsksJsThroughImFetchInfoAndHearsTheAnswer() {
        val answers = ArrayList<Boolean>()
        TaTaRNUtils.checkImSendPermission("image") { answers.add(it) }
        val request = js.fetchRequests().single()
        assertEquals("checkImSendPermission", request["requestMethod"])
        assertEquals(mapOf("sendType" to "image"), request["requestParams"])

        js.resolved("imFetchInfoRespose", "requestId", request["requestId"], "requestMethod", "checkImSendPermission", "content", false)
        assertEquals(listOf(false), answers)
    }

    @Test
    fun verifyCodeViewAnswersJsWithTheCaptchaResult() {
        // The captcha service isn't here: its stand-in refuses, and JS gets an empty validate token.
        val answer = js.resolved("openVerifyCodeView") as ReadableMap
        assertEquals(mapOf("validate" to ""), answer.toHashMap())
    }

    @Test
    fun verifyCodeViewWithNoPageInFrontRefusesJs() {
        val answer = JsSide().call("openVerifyCodeView")
        assertEquals("404" to "No page to invoke method openVerifyCodeView!", answer.code to answer.value)
    }
}
