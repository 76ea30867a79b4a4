package com.ixtavan.tata.message

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.tata.message.vision.AIAssistantSettingActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.body
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.api.NimUIKit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 38: the AI assistant's settings show its name and greeting switch from the backend and change
 * them, and clear the chat history. Job 40: a service number's profile shows its name and
 * introduction and, while it is followed, the unfollow button.
 */
@RunWith(RobolectricTestRunner::class)
class AssistantSettingsAndServiceProfileTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    @Test
    fun assistantNameAndGreetingAreShownAndChanged() {
        UikitScreens.answers["vision/m/getPersonalSettingNew"] = """{"code":0,"msg":"ok","data":{"nickName":"Xiaoxi","aiStatus":1}}"""
        val menu = UikitScreens.host() // the assistant page's menu button starts the settings
        val settings = Robolectric.buildActivity(AIAssistantSettingActivity::class.java,
            Intent(menu, AIAssistantSettingActivity::class.java)).setup().get()
        idle()
        val name = settings.findViewById<TextView>(R.id.visionSettingNickName)
        assertEquals("Xiaoxi", name.text.toString())
        val sayHello = settings.findViewById<CompoundButton>(R.id.visionSettingSayHello)
        assertTrue(sayHello.isChecked)

        sayHello.performClick()
        assertEquals(0, JSONObject(body("vision/updatePersonalSetting")).getInt("aiStatus"))

        settings.findViewById<View>(R.id.visionSettingNickNameRow).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.visionChangeNameEdit).setText("Ann")
        dialog.findViewById<View>(R.id.visionChangeNameConfirm).performClick()
        assertEquals("Ann", JSONObject(body("vision/updatePersonalSetting")).getString("nickName"))
        assertEquals("Ann", name.text.toString())

        settings.findViewById<View>(R.id.visionSettingClearHistory).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_positive).performClick()
        assertTrue(JSONObject(body("vision/updatePersonalSetting")).getBoolean("sessionTime"))
    }

    @Test
    fun followedServiceNumberShowsItsNameIntroductionAndUnfollow() {
        UikitScreens.answers["sessionInfo/list"] = """{"code":0,"msg":"ok","data":[{"accid":"svc1","name":"Campus news",
            "isServiceNum":"1","displayNumber":"3001","description":"News from the campus, daily"}]}"""
        UikitScreens.answers["serviceInfo/client/isFollow"] = """{"code":0,"msg":"ok","data":{"follow":1}}"""
        NimUIKit.getUserInfoProvider().getUserInfo("svc1") { _, _, _ -> } // the service number's chat has read it
        idle()

        ServiceNumberProfileActivity.start(UikitScreens.host(), "svc1") // the chat title's detail button
        val profile = next(ServiceNumberProfileActivity::class.java)

        assertEquals("Campus news", profile.findViewById<TextView>(R.id.message_user_profile_info_name).text.toString())
        assertEquals("News from the campus, daily", profile.findViewById<TextView>(R.id.serviceNumberIntroduction).text.toString())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.serviceNumberIntroductionLayout).visibility)
        assertEquals(3001L, JSONObject(body("serviceInfo/client/isFollow")).getLong("serviceNumber"))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.addOrCancelAttention).visibility)
        assertEquals(app.getString(R.string.message_service_number_unfollow),
            profile.findViewById<TextView>(R.id.addOrCancelAttention).text.toString())
    }
}
