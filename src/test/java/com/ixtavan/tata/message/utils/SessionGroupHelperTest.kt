/*
 * Checks SessionGroupHelper.operateSessionInDrawer, which reads a SwitchButton's checked state to
 * decide between adding a session to the drawer group and removing it. Before each test, setUp
 * saves a local drawer group with id "d1" holding svc1, and clears the request log. When the add
 * succeeds, a getAllNew refresh replaces the local groups with the server's list. When the backend
 * refuses a removal, the switch is set back and the saved group is left unchanged.
 */
package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupResponse
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.netease.nim.uikit.UikitScreens
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The muted-session drawer switch (service-number / user / team profile) moves a session into the drawer group. */
@RunWith(RobolectricTestRunner::class)
class SessionGroupHelperTest {
    @Before
    fun setUp() {
        UikitScreens.backend()
        UikitScreens.requests.clear()
        // The drawer's id "d1" is the id that add and remove requests must carry.
        SessionGroupHelper.saveSessionGroup(SessionGroup(groupList = listOf(
            SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_DRAWER, "d1", "drawer", "1", listOf(Session("svc1", 1))))))
    }

    @After
    fun tearDown() {
        UikitScreens.resetRx()
    }

    @Test
    fun switchingOnAddsTheSessionToTheDrawerAndKeepsTheServersGroups() {
        UikitScreens.answers["sessionGroup/addSession"] = """{"code":"0","msg":"ok"}"""
        // The server's refreshed list adds acc2. The local copy must end up holding it.
        UikitScreens.answers["sessionGroup/getAllNew"] = """{"code":"0","msg":"ok","data":{"groupList":[{"groupType":1,"id":"d1","name":"drawer",
            "orderNumber":"1","sessionList":[{"sessionId":"svc1","sessionType":1},{"sessionId":"acc2","sessionType":1}]}]}}"""
        val switch = SwitchButton(RuntimeEnvironment.getApplication())
        // A checked switch means the session is to be added to the drawer.
        switch.isChecked = true

        SessionGroupHelper.operateSessionInDrawer("acc2", SessionTypeEnum.P2P, switch, CompositeDisposable())

        // The add is followed by exactly one group refresh, in that order.
        assertEquals(listOf("/ei-im-logic/m/sessionGroup/addSession", "/ei-im-logic/m/sessionGroup/getAllNew"), UikitScreens.requests.map { it.path })
        // The add sends the drawer's id and only the new session, not the whole group.
        assertEquals("""{"id":"d1","sessionList":[{"sessionId":"acc2","sessionType":1}]}""", UikitScreens.body("sessionGroup/addSession"))
        // After the refresh, acc2 is in the drawer while an unlisted acc3 is not.
        assertTrue(SessionGroupHelper.isDrawerGroupSession("acc2"))
        assertFalse(SessionGroupHelper.isDrawerGroupSession("acc3"))
    }

    @Test
    fun refusedRemovalPutsTheSwitchBackAndLeavesTheSessionInTheDrawer() {
        // A non-"0" code is a refusal.
        UikitScreens.answers["sessionGroup/removeSession"] = """{"code":"500","msg":"busy"}"""
        val switch = SwitchButton(RuntimeEnvironment.getApplication())
        // An unchecked switch asks for svc1 to be taken out of the drawer.
        switch.isChecked = false

        SessionGroupHelper.operateSessionInDrawer("svc1", SessionTypeEnum.P2P, switch, CompositeDisposable())

        // After a refused removal there is no refresh request.
        assertEquals(listOf("/ei-im-logic/m/sessionGroup/removeSession"), UikitScreens.requests.map { it.path })
        // The switch is set back to on, matching the unchanged membership.
        assertTrue(switch.isChecked)
        assertTrue(SessionGroupHelper.isDrawerGroupSession("svc1"))
    }
}
