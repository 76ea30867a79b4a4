/*
 * Opens two message screens against the stubbed backend from UikitScreens.backend. The new-group
 * page receives a picked-session result, and the test checks the name lookup it posts and the
 * names its adapter then holds. The IM search runs with the computation scheduler replaced by a
 * TestScheduler, so the test decides how much time passes after typing. routed navigates an
 * ARouter path, asserts which activity was started and builds that activity from the same intent.
 */
package com.ixtavan.tata.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.message.group.SessionGroupEditOrCreateActivity
import com.ixtavan.tata.message.group.adapter.SessionGroupEditAdapter
import com.ixtavan.tata.message.search.SearchActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The new-group page opens from its route and names the picked sessions from the backend; the IM search tells when nothing matches what is typed. The group manager and the favourites search are in SessionGroupsAndSearchTest. */
@RunWith(RobolectricTestRunner::class)
class GroupAndSearchScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = UikitScreens.backend()

    private fun <T : Activity> routed(path: String, type: Class<T>, extras: Intent.() -> Unit = {}): T {
        // Extras are built by applying the lambda to an empty Intent and passing its Bundle to the
        // route.
        ARouter.getInstance().build(path).with(Intent().apply(extras).extras).navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Idles the main looper after setup, so work posted during creation has run before the
        // caller reads the screen.
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun newGroupPageListsThePickedSessionsByTheirNames() {
        NimUIKit.init(app, null) // what NimInIt.init does at start: the rows read their labels from it
        val page = routed("/message/group/edit_create", SessionGroupEditOrCreateActivity::class.java) {
            putExtra(SessionGroupEditOrCreateActivity.INTENT_KEY_PAGE_TYPE, SessionGroupEditOrCreateActivity.PAGE_TYPE_NEW_CREATE_SESSION_GROUP)
        }
        // The answer only needs to be in place before the result is delivered below.
        UikitScreens.answers["sessionInfo/list"] = """{"code":"0","msg":"ok","data":[{"accid":"you","name":"Lola","icon":"a.png"}]}"""
        // The bean's accid "you" is what the page must send in imCodeList. onActivityResult is
        // protected, so it is invoked through reflection to deliver what the picker would return.
        val picked = arrayListOf(RecentPersonBean("you", "?", "", RecentType.P2P, "", ""))
        // what /contact/select/conversation (another module) answers to the page's request
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(page, SessionGroupEditOrCreateActivity.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("selectedSessionList", picked))

        assertEquals("you", JSONObject(UikitScreens.body("/ei-im-logic/m/sessionInfo/list")).getJSONArray("imCodeList").getString(0))
        // groupEditAdapter is a private field, so it is read through reflection.
        val adapter = SessionGroupEditOrCreateActivity::class.java.getDeclaredField("groupEditAdapter")
            .apply { isAccessible = true }.get(page) as SessionGroupEditAdapter
        assertEquals(listOf("Lola"), adapter.getDataNoAddSession().map { it.name })
    }

    @Test
    fun imSearchTellsWhenNothingMatchesTheTypedKey() {
        val clock = TestScheduler()
        // Every computation-scheduler task now runs on this clock, which only moves when
        // advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchActivity.start(host)
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        search.findViewById<EditText>(R.id.searchEditText).setText("zz")
        // Advancing 300 ms releases whatever the search scheduled on the computation scheduler
        // within that time.
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)

        val noResult = search.findViewById<TextView>(R.id.tv_search_no_result)
        // The no-result message quotes the typed key.
        assertEquals("没有找到“zz”相关结果", noResult.text.toString())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.group_search_no_result).visibility)
    }
}
