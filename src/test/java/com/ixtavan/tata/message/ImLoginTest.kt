package com.ixtavan.tata.message

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 26 / issue 4: sign in with an account and token, send to a session, read it back; a wrong token is refused. */
@RunWith(RobolectricTestRunner::class)
class ImLoginTest {
    private var code = 0

    private fun login(token: String) {
        NimUIKit.login(LoginInfo("me", token), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) { code = ResponseCode.RES_SUCCESS }
            override fun onFailed(c: Int) { code = c }
            override fun onException(exception: Throwable) { code = -1 }
        })
    }

    @Before
    fun setUp() {
        NimServer.reset()
        NimServer.registerAccount("me", "tk-me")
        NimServer.registerAccount("you", "tk-you")
        NimUIKit.init(RuntimeEnvironment.getApplication(), null)
    }

    @After
    fun tearDown() {
        NimUIKitImpl.setAccount(null)
        NimServer.reset()
    }

    @Test
    fun signedInUserSendsTwoMessagesAndReadsThemBack() {
        login("tk-me")
        assertEquals(200, code)
        assertEquals("me", NimUIKit.getAccount())

        val msgService = NIMClient.getService(MsgService::class.java)
        for (text in listOf("first", "second")) {
            msgService.sendMessage(MessageBuilder.createTextMessage("you", SessionTypeEnum.P2P, text), false)
        }

        val anchor = MessageBuilder.createEmptyMessage("you", SessionTypeEnum.P2P, 0)
        val history = msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_NEW, 10, true)
        assertEquals(listOf("first", "second"), history.map { it.content })

        val recents = MessageRepository.getInstance().queryRecentContacts().blockingFirst()
        assertEquals(listOf("you"), recents.map { it.contactId })
        assertEquals("second", recents[0].content)
    }

    @Test
    fun wrongTokenIsRefusedAndNobodyIsSignedIn() {
        login("stolen")
        assertEquals(ResponseCode.RES_EUIDPASS, code)
        assertNull(NimUIKit.getAccount())
        val recents = MessageRepository.getInstance().queryRecentContacts().blockingFirst()
        assertEquals(0, recents.size)
    }
}
