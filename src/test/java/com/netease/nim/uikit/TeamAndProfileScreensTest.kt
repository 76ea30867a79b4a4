package com.netease.nim.uikit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity
import com.netease.nim.uikit.business.report.ReportActivity
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity
import com.netease.nim.uikit.business.team.activity.TeamPropertySettingActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.team.TeamService
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Team management and the P2P profile as their callers open them: the owner renames the team from
 * its info screen through the team SDK; the profile (SessionHelper.startHomePage) shows the peer the
 * backend names, opens the in-session search and the report screen, which a reason closes.
 */
@RunWith(RobolectricTestRunner::class)
class TeamAndProfileScreensTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    companion object {
        /** One backend for the class: the app keeps its backend service, and its host, per process. */
        val server: MockWebServer by lazy {
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                        if (request.path!!.endsWith("sessionInfo/list")) """{"code":0,"msg":"ok","data":[{"accid":"peer","name":"Pei Er"}]}"""
                        else """{"code":0,"msg":"ok","data":{}}""")
                }
                start()
            }
        }
    }

    @Before
    fun setUp() {
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
        NimUIKit.init(app, UIKitOptions())
        NimUIKit.login(LoginInfo("me", "t1"), null)
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The activity the code just started, built from the intent it made. */
    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    @Test
    fun ownerRenamesTheTeamFromItsInfoScreen() {
        TeamService.createTeam("t100", "Design", "me")
        AdvancedTeamInfoActivity.start(app, "t100")
        val info = next(AdvancedTeamInfoActivity::class.java)
        assertEquals("Design", info.findViewById<TextView>(R.id.teamName).text.toString())
        info.findViewById<View>(R.id.teamNameLayout).performClick()
        val setting = next(TeamPropertySettingActivity::class.java)
        setting.findViewById<EditText>(R.id.et_team_introduce_content).setText("Design Team")
        setting.onBackPressed()
        idle()
        assertTrue(setting.isFinishing)
        assertEquals("Design Team", NimServer.teams["t100"]!!.name)
    }

    @Test
    fun profileShowsThePeerAndOpensSearchAndReport() {
        SessionHelper.startHomePage(app, "peer")
        val profile = next(UserProfileActivity::class.java)
        assertEquals("Pei Er", profile.findViewById<TextView>(R.id.message_user_profile_info_name).text.toString())

        profile.findViewById<View>(R.id.message_user_profile_history_content_details_file).performClick()
        val search = next(SearchInSessionActivity::class.java)
        assertEquals("peer", search.intent.getStringExtra(SearchInSessionActivity.SESSION_ID))
        assertEquals(SearchInSessionActivity.SEARCH_TYPE_FILE, search.intent.getStringExtra(SearchInSessionActivity.SEARCH_TYPE))

        profile.findViewById<View>(R.id.message_p2p_report).performClick()
        val report = next(ReportActivity::class.java)
        val reasons = report.findViewById<RecyclerView>(R.id.messageReportRecyclerView)
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        reasons.layout(0, 0, 1080, 1920)
        assertEquals(7, reasons.adapter!!.itemCount)
        reasons.getChildAt(0).performClick()
        assertTrue(report.isFinishing)
    }
}
