package com.ixtavan.tata.message.search

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 31/36: the global IM search finds P2P contacts by name and messages by content, highlighting the key. */
@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        server.start()
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        NimServer.reset()
        for (acc in listOf("me", "you", "stranger")) NimServer.registerAccount(acc, "tk")
        NimUIKit.init(RuntimeEnvironment.getApplication(), null)
        NimUIKit.login(LoginInfo("me", "tk"), null)
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
        NimServer.reset()
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    @Test
    fun findsTheContactAndOnlyMessagesWhoseSenderIsKnown() {
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","data":[{"accid":"you","name":"Lola","icon":"a.png"}]}"""))
        NimUIKit.getUserInfoProvider().getUserInfo("you") { _, _, _ -> }
        assertEquals("/ei-im-logic/m/sessionInfo/list", server.takeRequest().path)
        NimServer.sendAs("you", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "Hello Lo"))
        NimServer.sendAs("stranger", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "Lo from nobody"))

        val results = SearchViewModel().getSearchObservable("Lo").blockingFirst()

        val hl = "<font color='#FF8933'>Lo</font>"
        assertEquals(listOf("you" to "${hl}la", "you" to "${hl}la"), results.map { it.sessionId to it.name })
        assertEquals(listOf("", "Hello $hl"), results.map { it.content })
    }
}
