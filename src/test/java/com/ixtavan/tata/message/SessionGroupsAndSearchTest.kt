/*
 * Drives the session-group manager, the favourites search and the IM search, starting each screen
 * through ARouter or a start helper and picking up the new activity with UikitScreens.next. Before
 * every test the fake user is signed in through UikitScreens.signIn. After every test resetRx
 * runs, because the IM search test replaces the global computation scheduler. The favourites test
 * builds backend pages with `record` and `page` and swaps the canned answer before each search or
 * load-more. It reads each request body back with `body` to check which word and paging cursor
 * were sent.
 */
package com.ixtavan.tata.message

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.message.fragment.SearchInCollectionFragment
import com.ixtavan.tata.message.group.SessionGroupEditOrCreateActivity
import com.ixtavan.tata.message.group.SessionGroupManagerActivity
import com.ixtavan.tata.message.search.SearchActivity
import com.ixtavan.tata.message.utils.SessionGroupHelper
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.body
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.layOut
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The group manager lists the backend's groups and its "new group" page creates one by
 * name. The favourites search shows the first page, appends the next one and tells when
 * nothing matches; the IM search draws a row for what it finds.
 */
@RunWith(RobolectricTestRunner::class)
class SessionGroupsAndSearchTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    /**
     * Returns the texts of every TextView under root with the given id, in view-tree order, which
     * is the list's visual order.
     */
    private fun texts(root: View, id: Int) = views(root, TextView::class.java).filter { it.id == id }.map { it.text.toString() }

    @Test
    fun twoGroupsListedThenOneCreatedByName() {
        // Two custom groups with orderNumber 1 and 2; only "Work" holds a session.
        UikitScreens.answers["sessionGroup/getAllNew"] = """{"code":0,"msg":"ok","data":{"groupList":[
            {"groupType":4,"id":"7","name":"Work","orderNumber":"1","sessionList":[{"sessionId":"peer","sessionType":1}]},
            {"groupType":4,"id":"8","name":"Family","orderNumber":"2","sessionList":[]}]}}"""
        ARouter.getInstance().build("/message/group/manager").navigation(app)
        val manager = next(SessionGroupManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.sessionGroupOrderList)
        layOut(list)
        assertEquals(listOf("Work", "Family"), texts(list, R.id.groupOrderSessionName))
        UikitScreens.body("/ei-im-logic/m/sessionGroup/getAllNew")
        // Opening the manager must also store the fetched groups in SessionGroupHelper, in the
        // backend's order.
        assertEquals(listOf("Work", "Family"), SessionGroupHelper.getSessionGroup().groupList.map { it.name })

        manager.findViewById<View>(R.id.sessionGroupNew).performClick()
        val page = next(SessionGroupEditOrCreateActivity::class.java)
        page.findViewById<EditText>(R.id.sessionGroupName).setText("Clients")
        // "Clients" has 7 characters, so the counter reads "7/10".
        assertEquals("7/10", page.findViewById<TextView>(R.id.sessionGroupNameLength).text.toString())
        // `single()` asserts that exactly one TextView on the page shows the save text.
        views(page.window.decorView, TextView::class.java).single { it.text == app.getString(R.string.save) }.performClick()
        idle()

        val added = JSONObject(body("sessionGroup/add"))
        assertEquals("Clients", added.getString("name"))
        // The new group's order follows the two existing ones: the highest is 2, so the new group
        // gets "3".
        assertEquals("3", added.getString("orderNumber"))
        assertTrue(page.isFinishing)
    }

    /**
     * One favourite record whose updateTime equals its id. Its content is nested JSON stored as a
     * string.
     */
    private fun record(id: Int) = JSONObject().put("collectId", "c$id").put("updateTime", id).put("content",
        JSONObject().put("scene", "p2p").put("from", "peer").put("sessionId", "peer").put("idClient", "m$id").put("text", "contract $id").toString())

    /**
     * lastTime is the last id, or 0 for an empty page. For example, page(1,2,3) gives lastTime 3
     * and lastMessageId "m3", while page() gives 0 and "mnull".
     */
    private fun page(vararg ids: Int) = """{"code":0,"msg":"ok","data":{"lastTime":${ids.lastOrNull() ?: 0},"lastMessageId":"m${ids.lastOrNull()}",
        "queryWord":"contract","records":${org.json.JSONArray(ids.map { record(it) })}}}"""

    @Test
    fun threeFavouritesThenTwoMoreByLoadMoreThenNoneForAnotherKey() {
        ARouter.getInstance().build("/message/search_collection").navigation(app)
        val screen = next(SearchInCollectionActivity::class.java)
        // Of the fragments the screen adds, the visible one is the tab under test.
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<SearchInCollectionFragment>().first { !it.isHidden }
        val list = tab.requireView().findViewById<RecyclerView>(R.id.searchCollectionList)
        // The first EditText in the tree is the search box.
        val edit = views(screen.window.decorView, EditText::class.java).first()

        UikitScreens.answers["collect/getCollect"] = page(1, 2, 3)
        edit.setText("contract")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val first = JSONObject(body("/eiQuery/collect/getCollect"))
        assertEquals("contract", first.getString("queryWord"))
        // A search started from the keyboard is sent with searchType "1" together with the typed
        // word.
        assertEquals("1", first.getString("searchType"))
        assertEquals(3, list.adapter!!.itemCount)

        UikitScreens.answers["collect/getCollect"] = page(4, 5)
        // `autoLoadMore()` returning true shows the load-more was started. The looper must then
        // run for the animation and request to happen.
        assertTrue(tab.requireView().findViewById<SmartRefreshLayout>(R.id.searchCollectionRefresh).autoLoadMore())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the list is pulled up past its end
        val more = JSONObject(body("collect/getCollect"))
        // The next page keeps the word and uses lastTime 3, which came from the first page's
        // answer.
        assertEquals("contract" to 3L, more.getString("queryWord") to more.getLong("lastTime"))
        assertEquals(5, list.adapter!!.itemCount)

        // An empty page for a new word must replace the list with the no-result message.
        UikitScreens.answers["collect/getCollect"] = page()
        edit.setText("lease")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val empty = tab.requireView().findViewById<TextView>(R.id.searchCollectionEmpty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.message_search_collection_no_result), empty.text.toString())
    }

    @Test
    fun favouritesSearchKeepsItsFourTabsWhenRecreated() {
        val screen = Robolectric.buildActivity(SearchInCollectionActivity::class.java).setup().recreate().get()
        val tabs = screen.supportFragmentManager.fragments
        // Recreation must leave four fragments, not duplicates, and each must be attached to the
        // layout.
        assertEquals(4, tabs.size)
        assertTrue(tabs.all { it.view?.parent != null })
    }

    @Test
    fun imSearchDrawsARowForThePeerItFinds() {
        val clock = TestScheduler()
        // Every computation-scheduler task in this test runs on the fake clock, so time passes
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        NimUIKit.getUserInfoProvider().getUserInfo("peer") { _, _, _ -> } // the chat list has read the peer
        // The peer's message is delivered to "me" so the search has a session to find.
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "lunch at noon"))
        SearchActivity.start(UikitScreens.host())
        val search = next(SearchActivity::class.java)

        search.findViewById<EditText>(R.id.searchEditText).setText("Pei")
        // Moving the fake clock forward 300 ms releases work that the search scheduled on the
        // computation scheduler within that time, without real waiting.
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        idle()
        layOut(search.window.decorView)
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        // One result in the adapter, and after layout exactly one row is drawn for it.
        assertEquals(1, results.adapter!!.itemCount)
        assertEquals(1, results.childCount)
    }
}
