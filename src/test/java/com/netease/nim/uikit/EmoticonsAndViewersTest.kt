/*
 * Drives the emoticon screens, the picture share sheet and the font-size route under Robolectric,
 * with each backend reply set in `answers` by path before the screen that asks for it loads. The
 * move test swaps the `emoticonsManage/get` reply just before pressing move. The tab and the
 * manager then both go from two items to three, which shows that both fetched again. The share
 * test sends an image through MsgService and opens the viewer on the stored copy. It long-presses
 * a PhotoView and follows the sheet's save action until the content resolver records an insert.
 */
package com.netease.nim.uikit

import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.github.chrisbanes.photoview.PhotoView
import com.ixtavan.tata.common.provider.RouterPath
import com.ixtavan.tata.common.share.ShareDialogFragment
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem
import com.netease.nim.uikit.UikitScreens.answers
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.host
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.netease.nim.uikit.business.session.emoji.CustomEmoticonManagerActivity
import com.netease.nim.uikit.business.session.emoji.EmoticonItem
import com.netease.nim.uikit.business.session.emoji.tab.EmoticonFragment
import com.netease.nim.uikit.business.zoom.FontZoomActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The collection tab of the emoticon panel and the emoticon manager list what the backend holds, and the
 * manager's "move to front" reloads both; a chat picture's long-press opens the share sheet, whose "save"
 * puts the picture into the gallery; the font-size screen opens by its route.
 */
@RunWith(RobolectricTestRunner::class)
class EmoticonsAndViewersTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    private fun collection(vararg ids: String) =
        """{"code":0,"msg":"ok","data":{"records":[${ids.joinToString(",") { """{"id":"$it","url":"file:///$it.png"}""" }}]}}"""

    /**
     * An item with only its id set. The manager test uses these ids to match the records of the
     * collection reply.
     */
    private fun item(id: String) = CollectionEmoticonItem().apply { this.id = id }

    @Test
    fun managerMovesToFrontAndBothListsShowTheReloadedCollection() {
        answers["emoticonsManage/get"] = collection("e1", "e2")
        // The tab is added with commitNow, so its view exists before requireView reads the
        // RecyclerView from it.
        val tab = EmoticonFragment.create(EmoticonItem(EmoticonFragment.TYPE_EMOTICON_COLLECTION))
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val tabList = tab.requireView().findViewById<RecyclerView>(R.id.emoticonRecyclerView)
        assertEquals(2, tabList.adapter!!.itemCount)

        // A bare item comes first, ahead of e1 and e2. The header still counts 2, so that leading
        // entry is not counted as an emoticon. It also puts e2 at adapter position 2, the position
        // clicked below.
        val intent = CustomEmoticonManagerActivity.getIntent(app, arrayListOf(CollectionEmoticonItem(), item("e1"), item("e2")))
        val manager = Robolectric.buildActivity(CustomEmoticonManagerActivity::class.java, intent).setup().get()
        val texts = { views(manager.window.decorView, TextView::class.java) }
        assertTrue(texts().any { it.text.toString() == "Custom emoticons (2)" })
        // Organise has to be pressed before the item click. The footer's "(1)" confirms that the
        // click then selected an item.
        texts().single { it.text.toString() == "Organise" }.performClick()
        val grid = manager.findViewById<RecyclerView>(R.id.message_custom_emoticon_manager_list)
        // layOut gives the grid its child views; without it findViewHolderForAdapterPosition would
        // return null and the `!!` would throw.
        UikitScreens.layOut(grid)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val move = manager.findViewById<TextView>(R.id.footer_bar_move)
        assertEquals("Move to front (1)", move.text.toString())

        // The reply is replaced before the move. Three records, including the new e3, can only
        // show up if the move triggers a fresh get.
        answers["emoticonsManage/get"] = collection("e2", "e1", "e3")
        move.performClick()
        idle()
        // The moveToTop body must name e2, the item selected at position 2.
        assertTrue(UikitScreens.body("emoticonsManage/moveToTop").contains("\"e2\""))
        // The most recent dialog must be closed once the move and the reload have finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts().any { it.text.toString() == "Custom emoticons (3)" })
        // The footer bar is hidden after the move, so selection mode ends.
        assertEquals(View.GONE, manager.findViewById<View>(R.id.footer_bar).visibility)
        // tabList was read before the manager opened and was never looked up again, so its count
        // reaching 3 shows that the tab itself reloaded.
        assertEquals(3, tabList.adapter!!.itemCount)
    }

    @Test
    fun pictureLongPressOpensTheShareSheetWhoseSaveReachesTheGallery() {
        // The file only holds the text "a". The save check looks at the display name ending in
        // .jpg, not at the image data.
        val dir = Files.createTempDirectory("pics").toFile()
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createImageMessage("peer", SessionTypeEnum.P2P, File(dir, "a.jpg").apply { writeText("a") }), false)
        // The viewer gets the copy read back from the session, which carries the uuid compared
        // later on the sheet.
        val picture = NimServer.session("peer", SessionTypeEnum.P2P).last()
        WatchMessagePictureActivity.start(host(), picture)
        val viewer = next(WatchMessagePictureActivity::class.java)
        // A long-press on the first PhotoView in the pager opens the share sheet; idle lets the
        // fragment be added before it is looked up by TAG.
        views(viewer.findViewById<ViewPager>(R.id.view_pager_image), PhotoView::class.java).first().performLongClick()
        idle()
        val sheet = viewer.supportFragmentManager.findFragmentByTag(ShareDialogFragment.TAG) as ShareDialogFragment
        // The sheet receives the message as a Serializable under KEY_MESSAGE, and the matching
        // uuid ties it to the picture long-pressed.
        assertEquals(picture.uuid, (sheet.requireArguments().getSerializable(ShareDialogFragment.KEY_MESSAGE) as com.netease.nimlib.sdk.msg.model.IMMessage).uuid)

        // The bottom row: transfer, save.
        val actions = sheet.dialog!!.findViewById<RecyclerView>(com.ixtavan.tata.common.R.id.shareBottomRecyclerView)
        // Save sits at position 1 of the bottom row; scrolling and then layOut make sure a holder
        // exists there.
        actions.scrollToPosition(1)
        UikitScreens.layOut(actions)
        val save = actions.findViewHolderForAdapterPosition(1)!!.itemView
        // Checking the label proves position 1 is the save action before it is clicked.
        assertEquals(sheet.getString(R.string.share_save), save.findViewById<TextView>(R.id.shareTopText).text.toString())
        save.performClick()
        idle()
        // Collects DISPLAY_NAME from every insert the shadow content resolver recorded, and the
        // assertion prints them all if none ends in .jpg.
        val saved = shadowOf(app.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
        assertTrue(saved.toString(), saved.any { it.endsWith(".jpg") })
    }

    @Test
    fun fontSizeScreenOpensByItsRoute() {
        // Navigates from the application context by the route constant; next picks up the started
        // activity, and it must not be finishing.
        ARouter.getInstance().build(RouterPath.MESSAGE_FONT_ZOOM).navigation(app)
        assertFalse(next(FontZoomActivity::class.java).isFinishing)
    }
}
