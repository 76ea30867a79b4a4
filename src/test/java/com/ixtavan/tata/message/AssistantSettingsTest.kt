/*
 * Drives AIAssistantSettingActivity against the stubbed backend from UikitScreens. The settings
 * answered for getPersonalSettingNew fill the name label and the greeting switch. Each change is
 * then checked through the JSON body posted to updatePersonalSetting: toggling the switch,
 * renaming through a dialog, and confirming the clear-history dialog. signIn runs before each test
 * and resetRx after it.
 */
package com.ixtavan.tata.message

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.tata.message.vision.AIAssistantSettingActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.body
import com.netease.nim.uikit.UikitScreens.idle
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
 * The AI assistant's settings show its name and greeting switch from the backend and change
 * them, and clear the chat history.
 */
@RunWith(RobolectricTestRunner::class)
class AssistantSettingsTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    @Test
    fun assistantNameAndGreetingAreShownAndChanged() {
        // aiStatus 1 in this answer is what leaves the greeting switch checked, and toggling it
        // posts aiStatus 0.
        UikitScreens.answers["vision/m/getPersonalSettingNew"] = """{"code":0,"msg":"ok","data":{"nickName":"Xiaoxi","aiStatus":1}}"""
        val menu = UikitScreens.host() // the assistant page's menu button starts the settings
        val settings = Robolectric.buildActivity(AIAssistantSettingActivity::class.java,
            Intent(menu, AIAssistantSettingActivity::class.java)).setup().get()
        // Runs pending work so the settings request is answered before the views are read.
        idle()
        val name = settings.findViewById<TextView>(R.id.visionSettingNickName)
        assertEquals("Xiaoxi", name.text.toString())
        val sayHello = settings.findViewById<CompoundButton>(R.id.visionSettingSayHello)
        assertTrue(sayHello.isChecked)

        sayHello.performClick()
        // body reads what was sent to the given path, and this one path carries each of the three
        // changes in turn.
        assertEquals(0, JSONObject(body("vision/updatePersonalSetting")).getInt("aiStatus"))

        settings.findViewById<View>(R.id.visionSettingNickNameRow).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.visionChangeNameEdit).setText("Ann")
        dialog.findViewById<View>(R.id.visionChangeNameConfirm).performClick()
        assertEquals("Ann", JSONObject(body("vision/updatePersonalSetting")).getString("nickName"))
        // The label itself changes to the new name after the confirm click, not only the request.
        assertEquals("Ann", name.text.toString())

        settings.findViewById<View>(R.id.visionSettingClearHistory).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_positive).performClick()
        assertTrue(JSONObject(body("vision/updatePersonalSetting")).getBoolean("sessionTime"))
    }
}
