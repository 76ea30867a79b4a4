/*
 * Opens a P2P chat whose sessionInfo/list answer is replaced by an error body, so the request the
 * chat makes on opening meets a chosen error code. Code 120010 must show the server's message,
 * sign the user out and send reLogin to JS. Code 120001 must show the message but keep the
 * signed-in account and send no reLogin. setUp signs in and gives DemoCache its context. tearDown
 * removes the answer and calls resetRx.
 */
package com.ixtavan.tata.common.http

import android.widget.TextView
import com.ixratro.aigcstar.tata.JsSide
import com.netease.nim.demo.DemoCache
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The backend's error codes, answered to the peer's info a chat asks for as it opens (through ApiTransformer). */
@RunWith(RobolectricTestRunner::class)
class ApiErrorsTest {
    private val js = JsSide()

    @Before
    fun setUp() {
        UikitScreens.signIn()
        DemoCache.setContext(UikitScreens.app) // what NimInIt.init does at start
    }

    @After
    fun tearDown() {
        UikitScreens.answers.remove("sessionInfo/list") // the next sign-in asks for its own profile
        UikitScreens.resetRx()
    }

    private fun openChatAnswering(answer: String) {
        // Answers are keyed by request path, so only the peer-info request gets this body.
        UikitScreens.answers["sessionInfo/list"] = answer
        NimUIKit.startP2PSession(UikitScreens.app, "peer")
        // Moves on to the P2P chat screen that the session start opened.
        UikitScreens.next(P2PMessageActivity::class.java)
    }

    /**
     * The toast's view must hold exactly one TextView, and its text is the message shown.
     */
    private fun toastText() = UikitScreens.views(ShadowToast.getLatestToast().view!!, TextView::class.java).single().text.toString()

    @Test
    fun anExpiredTokenAnswerSignsOutAndReachesJsAsReLogin() {
        openChatAnswering("""{"code":120010,"msg":"登录已过期，请重新登录"}""")
        assertEquals("登录已过期，请重新登录", toastText())
        assertTrue(js.messages().any { it.first == "reLogin" }) // once for each request the chat makes
        // No account remains after the expired-token answer.
        assertNull(NimUIKit.getAccount())
    }

    @Test
    fun aBusinessErrorCodeShowsTheServersMessageAndKeepsTheSession() {
        openChatAnswering("""{"code":120001,"msg":"服务繁忙，请稍后再试"}""")
        assertEquals("服务繁忙，请稍后再试", toastText())
        assertEquals(emptyList<Any>(), js.messages().filter { it.first == "reLogin" })
        // "me" is the account signIn set up, still signed in.
        assertEquals("me", NimUIKit.getAccount())
    }
}
