package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupResponse
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Job 40: the muted-session drawer switch (service-number / user / team profile) moves a session into the drawer group. */
@RunWith(RobolectricTestRunner::class)
class SessionGroupHelperTest {
    companion object {
        // One server for the class: the backend service keeps the host it was first built with.
        private val server = MockWebServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
            server.shutdown()
        }
    }

    @Before
    fun setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        SessionGroupHelper.saveSessionGroup(SessionGroup(groupList = listOf(
            SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_DRAWER, "d1", "drawer", "1", listOf(Session("svc1", 1))))))
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
    }

    @Test
    fun switchingOnAddsTheSessionToTheDrawerAndKeepsTheServersGroups() {
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok"}"""))
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","data":{"groupList":[{"groupType":1,"id":"d1","name":"drawer",
            "orderNumber":"1","sessionList":[{"sessionId":"svc1","sessionType":1},{"sessionId":"acc2","sessionType":1}]}]}}"""))
        val switch = SwitchButton(RuntimeEnvironment.getApplication())
        switch.isChecked = true

        SessionGroupHelper.operateSessionInDrawer("acc2", SessionTypeEnum.P2P, switch, CompositeDisposable())

        val add = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/ei-im-logic/m/sessionGroup/addSession", add.path)
        assertEquals("""{"id":"d1","sessionList":[{"sessionId":"acc2","sessionType":1}]}""", add.body.readUtf8())
        assertEquals("/ei-im-logic/m/sessionGroup/getAllNew", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertTrue(SessionGroupHelper.isDrawerGroupSession("acc2"))
        assertFalse(SessionGroupHelper.isDrawerGroupSession("acc3"))
    }

    @Test
    fun refusedRemovalPutsTheSwitchBackAndLeavesTheSessionInTheDrawer() {
        server.enqueue(MockResponse().setBody("""{"code":"500","msg":"busy"}"""))
        val switch = SwitchButton(RuntimeEnvironment.getApplication())
        switch.isChecked = false

        SessionGroupHelper.operateSessionInDrawer("svc1", SessionTypeEnum.P2P, switch, CompositeDisposable())

        assertEquals("/ei-im-logic/m/sessionGroup/removeSession", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertTrue(switch.isChecked)
        assertTrue(SessionGroupHelper.isDrawerGroupSession("svc1"))
    }
}
