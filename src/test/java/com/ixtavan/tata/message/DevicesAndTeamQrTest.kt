/*
 * Opens the signed-in devices, QR-login and team QR screens through their routes or start methods,
 * and checks what each sends to the stubbed backend and what it shows. NimServer supplies the
 * computer signed in elsewhere, so kicking it out can be checked against its client list. The team
 * QR test fixes createTime at 0 and the expiry at seven and a half days, so the validity text has
 * known figures. It then picks the permanent option from a popup and expects another
 * createTeamQrcode request with permanent 1.
 */
package com.ixtavan.tata.message

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.message.provider.StartMessageActivityProvider
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.body
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.ClientType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The signed-in devices screen shows the computer signed in elsewhere, sets phone
 * notifications through the backend and signs the computer out; the QR-login screen's switch and
 * close button reach the backend. A team's QR code and its validity come from the backend.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesAndTeamQrTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    @Test
    fun devicesScreenShowsTheComputerSetsNotificationsAndSignsItOut() {
        UikitScreens.answers["multiPushConfig/get"] = """{"code":0,"msg":"ok","data":{"multiPush":true}}"""
        // The client returned for a Windows sign-in is passed to the route as online_client, with
        // its type as client_type.
        val computer = NimServer.signInElsewhere(ClientType.Windows)
        ARouter.getInstance().build("/message/login/manager")
            .withInt("client_type", ClientType.Windows).withSerializable("online_client", computer).navigation(app)
        val screen = next(LoginManagerActivity::class.java)
        assertTrue(screen.iStartP2PFeedbackProvider is StartMessageActivityProvider) // the file-transfer chat's

        assertEquals(app.getString(R.string.message_login_manager_pc), screen.findViewById<TextView>(R.id.loginManagerClientType).text.toString())
        val notify = screen.findViewById<View>(R.id.loginManagerPhoneNotification)
        // multiPush true in the answer shows as the notification row being selected; a click posts
        // false and clears the selection.
        assertTrue(notify.isSelected)

        notify.performClick()
        assertEquals(false, JSONObject(body("multiPushConfig/set")).getBoolean("multiPush"))
        assertFalse(notify.isSelected)

        screen.findViewById<View>(R.id.loginManagerKickOut).performClick()
        // Kicking out removes the computer from NimServer's other clients and closes the screen.
        assertTrue(NimServer.otherClients().isEmpty())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun qrLoginMutesThisPhoneAndCloseRefusesTheLogin() {
        ARouter.getInstance().build("/message/scancode/login").withString("qrcodeId", "qr-7").navigation(app)
        val screen = next(ScanCodeLoginActivity::class.java)

        screen.findViewById<CompoundButton>(R.id.meScanCodeLoginMutePhone).performClick()
        assertEquals(false, JSONObject(body("multiPushConfig/set")).getBoolean("multiPush"))

        screen.findViewById<View>(R.id.meClose).performClick()
        // The cancel body is form-encoded and carries the code from the route's qrcodeId extra.
        assertEquals("qrcodeId=qr-7", body("oauth/qrcodeCancel"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun teamQrCodeShowsItsValidityAndTurnsPermanent() {
        // day is milliseconds per day. An expiry 7.5 days after createTime 0 must produce
        // qrcode_validate_date formatted with "7", "1" and "8".
        val day = 24 * 60 * 60 * 1000L
        UikitScreens.answers["team/createTeamQrcode"] = """{"code":0,"msg":"ok","data":{"imageIo":"$PNG",
            "createTime":0,"expiresTime":${7 * day + day / 2}}}"""
        ScanCodeJoinTeamActivity.start(UikitScreens.host(), "t100")
        val page = next(ScanCodeJoinTeamActivity::class.java)

        assertEquals("t100", JSONObject(body("team/createTeamQrcode")).getString("teamImId"))
        val validity = page.findViewById<TextView>(R.id.qrcode_team_validity)
        assertEquals(app.getString(R.string.qrcode_validate_date, "7", "1", "8"), validity.text.toString())
        // imageIo carries PNG, and a non-null drawable shows it was turned into a picture.
        assertNotNull(page.findViewById<ImageView>(R.id.qrcode_team_image).drawable)

        validity.performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.permanentText).performClick()
        idle()
        assertEquals(1, JSONObject(body("team/createTeamQrcode")).getInt("permanent"))
        assertEquals("此二维码永久有效", validity.text.toString())
        assertFalse(popup.isShowing)
    }

    @Test
    fun teamQrCodeWithAnEmptyTeamIdClosesQuietly() {
        // An empty team id leaves the page finishing once setup returns; destroy then completes
        // its lifecycle.
        ScanCodeJoinTeamActivity.start(UikitScreens.host(), "")
        val page = Robolectric.buildActivity(ScanCodeJoinTeamActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertTrue(page.get().isFinishing)
        page.destroy()
    }

    private companion object {
        /** A 1x1 PNG, as the backend sends the code's picture. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
