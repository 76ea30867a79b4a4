/*
 * Mounts the two search view managers on a FragmentActivity signed in as me, with one message from
 * you stored in that session. The search test types into the view's edit box and waits for the
 * blacklist request sent through imFetchInfo. It answers with an empty list and then waits for the
 * no-result text. The result test sets the session, message id and anchor time on a view and waits
 * for its history list to hold the message found.
 */
package com.ixratro.aigcstar.tata.rnmodule.message

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.uimanager.ThemedReactContext
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.MainActivity
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * React Native's search views: SearchComponent searches the IM store as the user types and
 * asks JS, through imFetchInfo, which of the sessions found have blocked the user; SearchSessionResult
 * Component opens a session at the message found.
 */
@RunWith(RobolectricTestRunner::class)
class SearchViewsTest {
    private lateinit var activity: FragmentActivity
    private lateinit var js: JsSide
    private lateinit var themed: ThemedReactContext

    @Before
    fun setUp() {
        UikitScreens.hostSetting()
        NimServer.reset()
        NimServer.registerAccount("me", "tk-me")
        NimServer.registerAccount("you", "tk-you")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NimInIt.init(activity.application, "", "", MainActivity::class.java) {}
        NimInIt.nimLogin("me", "tk-me")
        NimServer.sendAs("you", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "hello me"))
        js = JsSide(activity)
        themed = ThemedReactContext(js.context, activity)
    }

    @After
    fun tearDown() {
        NimServer.reset()
    }

    @Test
    fun searchAsksJsAboutBlocksAndShowsWhatItFound() {
        val search = SearchComponentManager().createView(21, themed, null, null, null)
        // The view is set as content at 1080x1920 so that isShown can become true once its
        // no-result text appears.
        activity.setContentView(search, ViewGroup.LayoutParams(1080, 1920))
        search.findViewById<EditText>(R.id.searchEditText).setText("hello")
        // The blacklist request reaches JS later than the text change, so the test waits for it.
        js.settle { js.fetchRequests().isNotEmpty() }

        val request = js.fetchRequests().single()
        assertEquals("reqNetwork", request["requestMethod"])
        assertEquals("/tata-user/user/blacklist/batch/status", (request["requestParams"] as Map<*, *>)["path"])
        // An empty JSON array tells the view that no session found has blocked the user. The
        // answer is matched to the request by the requestId echoed back.
        js.resolved("imFetchInfoRespose", "requestId", request["requestId"], "requestMethod", "reqNetwork", "content", "[]")

        val noResult = search.findViewById<TextView>(R.id.tv_search_no_result)
        js.settle { noResult.isShown }
        // The no-result text names the query typed, hello.
        assertTrue(noResult.text.toString(), noResult.text.contains("hello"))
    }

    @Test
    fun sessionResultOpensAtTheMessageFound() {
        // The last message in my session with you is the one sent in setUp.
        val found = NimServer.session("you", SessionTypeEnum.P2P).last()
        val manager = SearchSessionResultComponentManager()
        val view = manager.createView(22, themed, null, null, null)
        manager.setSessionId(view, "you")
        manager.setMessageId(view, found.uuid)
        // The anchor time is passed as the string form of the message's time value.
        manager.setAnchorTime(view, found.time.toString())

        // Collects every RecyclerView in the view tree depth first. The history is the single one
        // whose adapter is a MultiRetweetAdapter.
        fun lists(v: View): List<RecyclerView> = when (v) {
            is RecyclerView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
        val history = lists(view).mapNotNull { it.adapter as? MultiRetweetAdapter }.single()
        // History loads later, so the test waits for data before checking it holds exactly the
        // message found.
        js.settle { history.data.isNotEmpty() }
        assertEquals(listOf(found.uuid), history.data.map { it.uuid })
    }
}
