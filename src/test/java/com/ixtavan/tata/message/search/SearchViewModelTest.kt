/*
 * Checks SearchViewModel's global search over contacts and messages on the fake NimServer. Before
 * each test, setUp registers three accounts and signs in as "me". Only "you" is given a name,
 * through the sessionInfo/list answer, while "stranger" remains unknown. Each match has the search
 * key wrapped in a coloured font tag. tearDown resets Rx and NimServer so that accounts and
 * messages do not carry over to the next test.
 */
package com.ixtavan.tata.message.search

import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The global IM search finds P2P contacts by name and messages by content, highlighting the key. */
@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    @Before
    fun setUp() {
        UikitScreens.backend()
        NimServer.reset()
        for (acc in listOf("me", "you", "stranger")) NimServer.registerAccount(acc, "tk")
        NimUIKit.init(RuntimeEnvironment.getApplication(), null)
        NimUIKit.login(LoginInfo("me", "tk"), null)
    }

    @After
    fun tearDown() {
        UikitScreens.resetRx()
        NimServer.reset()
    }

    @Test
    fun findsTheContactAndOnlyMessagesWhoseSenderIsKnown() {
        // Only "you" receives a name, "Lola". "stranger" never does.
        UikitScreens.answers["sessionInfo/list"] = """{"code":"0","msg":"ok","data":[{"accid":"you","name":"Lola","icon":"a.png"}]}"""
        NimUIKit.getUserInfoProvider().getUserInfo("you") { _, _, _ -> }
        assertEquals("/ei-im-logic/m/sessionInfo/list", UikitScreens.requests.last().path)
        NimServer.sendAs("you", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "Hello Lo"))
        NimServer.sendAs("stranger", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "Lo from nobody"))

        // `blockingFirst()` waits for the first emitted result list, so no scheduler or looper
        // needs to be driven.
        val results = SearchViewModel().getSearchObservable("Lo").blockingFirst()

        val hl = "<font color='#FF8933'>Lo</font>"
        // Worked example: the key "Lo" in "Lola" becomes the font-tagged "Lo" followed by "la".
        // There is one contact hit and one message hit, both for "you". The stranger's message,
        // which also contains "Lo", is left out.
        assertEquals(listOf("you" to "${hl}la", "you" to "${hl}la"), results.map { it.sessionId to it.name })
        // The contact hit has empty content; the message hit shows its text with the key
        // highlighted.
        assertEquals(listOf("", "Hello $hl"), results.map { it.content })
    }
}
