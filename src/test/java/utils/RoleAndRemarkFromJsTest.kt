package utils

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.rnmodule.message.InstantMessageManager
import com.facebook.react.uimanager.ThemedReactContext
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * What JS stores reaches the IM screens through DefaultUtils: the remark it saves is the name the
 * conversation list shows, the role it stores decides what a chat asks for. syncNativeMethod answers in a native map: here its
 * natives do nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook.react.bridge.NativeMap", "com.facebook.react.bridge.ReadableNativeMap", "com.facebook.react.bridge.WritableNativeMap"])
class RoleAndRemarkFromJsTest {
    private val js = JsSide()

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    /** The requests native sent JS through reqNetwork for [path], their params as JS reads them. */
    private fun requests(path: String): List<Map<*, *>> =
        js.fetchRequests().filter { it["requestMethod"] == "reqNetwork" && (it["requestParams"] as Map<*, *>)["path"] == path }

    private fun openChat(account: String): Activity {
        NimUIKit.startP2PSession(UikitScreens.app, account)
        return UikitScreens.next(P2PMessageActivity::class.java)
    }

    private fun texts(activity: Activity): List<String> {
        UikitScreens.layOut(activity.window.decorView)
        return UikitScreens.views(activity.window.decorView, TextView::class.java).map { it.text.toString() }
    }

    @Test
    fun aRemarkSavedFromJsIsTheNameTheConversationListShows() {
        NimServer.registerAccount("nameless", "t3")
        NimServer.sendAs("nameless", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "hi"))
        js.module.syncNativeMethod("saveRemark", JavaOnlyMap.of("yxUserId", "nameless"))
        val request = requests("/tata-master/counselor/user/imInfo/batch").single()
        assertEquals(mapOf("yxUserIds" to listOf("nameless")), (request["requestParams"] as Map<*, *>)["data"])
        js.call("imFetchInfoRespose", "requestId", request["requestId"], "requestMethod", "reqNetwork",
            "content", """[{"userId":"u9","yxUserId":"nameless","remark":"Aunt May","nickname":"may","blackStatus":0}]""")
        js.settle { DefaultUtils.remarkCache().containsKey("nameless") }

        // JS's <InstantMessagingView/> and its "create" command: the manager mounts the conversation list.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = FrameLayout(activity).also { activity.setContentView(it) }
        js.context.onHostResume(activity)
        val manager = InstantMessageManager(js.context)
        val view = manager.createView(11, ThemedReactContext(js.context, activity), null, null, null)
        screen.addView(view, FrameLayout.LayoutParams(1080, 1920))
        manager.receiveCommand(view, "1", JavaOnlyArray.of(11.0))
        js.settle { "Aunt May" in texts(activity) }
        assertTrue(texts(activity).toString(), "Aunt May" in texts(activity))

        // The app starts afresh: its new MyConfig starts from the remarks saved before, and JS mounts the list again.
        DefaultUtils.init(MyConfig())
        screen.removeAllViews()
        val again = manager.createView(12, ThemedReactContext(js.context, activity), null, null, null)
        screen.addView(again, FrameLayout.LayoutParams(1080, 1920))
        manager.receiveCommand(again, "1", JavaOnlyArray.of(12.0))
        js.settle { "Aunt May" in texts(activity) }
        assertTrue(texts(activity).toString(), "Aunt May" in texts(activity))
    }

    @Test
    fun aStudentRoleStoredByJsIsSeenByAChat() {
        js.module.writeString("TT_APP_TOKEN_INFO_STR", """{"userId":"u1","yxUserId":"me","imToken":"t1"}""")
        js.module.writeString("u1TT_APP_USER_TYPE", "2")
        openChat("peer")
        assertEquals(emptyList<Any>(), requests("/tata-server/im/question/recommend"))

        // Students ask for the peer's question recommendations as the chat opens; teachers don't.
        js.module.writeString("u1TT_APP_USER_TYPE", "1")
        openChat("peer")
        assertEquals(mapOf("counselorId" to "peer"), (requests("/tata-server/im/question/recommend").single()["requestParams"] as Map<*, *>)["data"])
    }
}
