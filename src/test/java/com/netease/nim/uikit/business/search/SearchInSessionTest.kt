/*
 * Reaches the search as a user does, from the peer's profile. The messages live in NimServer,
 * while the search results come from whatever each test puts in UikitScreens.answers. setUp names
 * both accounts with display numbers, signs in, makes the keyword debounce run on the calling
 * thread, and sends four peer messages whose stored copies become the material for backend pages.
 * The search helper types a keyword, moves the looper a second on so the request and its answer
 * finish, and lays out the message fragment. shown then reads only the text bodies. Tests check
 * both what is displayed and the JSON body the screen posted.
 */
package com.netease.nim.uikit.business.search

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.next
import com.ixtavan.tata.common.share.ShareDialogFragment
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionMessageFragment
import com.netease.nim.uikit.business.search.view.FilterSessionMemberActivity
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The in-session search as the profile's "search history" entry opens it, on a P2P session whose
 * messages the IM stand-in holds and whose search the backend answers: a keyword lists the messages
 * the backend found, load more appends the next page, no match shows the empty hint, and a result
 * opens the message in its context.
 */
@RunWith(RobolectricTestRunner::class)
class SearchInSessionTest {

    /**
     * The stored copies in send order, so indices 0 to 3 give the server's uuid and time for
     * building pages.
     */
    private lateinit var messages: List<IMMessage>

    @Before
    fun setUp() {
        // people lives in the UikitScreens object, so these entries, including the replaced "peer"
        // entry with its displayNumber, stay in place for later tests in the JVM.
        UikitScreens.people += mapOf("me" to """{"accid":"me","name":"Mei","displayNumber":"E1"}""",
            "peer" to """{"accid":"peer","name":"Pei Er","displayNumber":"E2"}""")
        UikitScreens.signInFromJs()
        // The keyword's debounce waits on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // Each message is read back right after it is sent, so the list holds NimServer's copy
        // with its uuid and time and not the builder's object.
        messages = listOf("lunch at noon", "meeting at three", "lunch again", "bye").map { content ->
            NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, content))
            NimServer.session("peer", SessionTypeEnum.P2P).last()
        }
    }

    @After
    fun tearDown() = UikitScreens.resetRx()

    /** The backend's page of results: the given messages in one group, the cursor at the last of them. */
    private fun page(vararg found: IMMessage): String {
        val list = found.joinToString(",") {
            """{"idClient":"${it.uuid}","imCode":"peer","message":"${it.content}","messageType":0,"sessionTime":${it.time},"senderName":"Pei Er"}"""
        }
        // With nothing found, last is null: lastTime becomes 0 and lastMessageId becomes an empty
        // string.
        val last = found.lastOrNull()
        // For example, page(messages[0]) gives count 1 with the cursor at messages[0]'s time and
        // uuid, while page() gives count 0 and an empty sessionMessageResultDtos array with no
        // group at all.
        return """{"code":0,"msg":"ok","data":{"count":${found.size},"lastTime":${last?.time ?: 0},"lastMessageId":"${last?.uuid ?: ""}",""" +
            """"sessionMessageResultDtos":[${if (found.isEmpty()) "" else """{"timeRange":"today","chattingMessageList":[$list]}"""}]}}"""
    }

    /** The search as the profile's entry [entry] opens it. */
    private fun openSearch(entry: Int = R.id.rl_message_search_history): SearchInSessionActivity {
        SessionHelper.startHomePage(UikitScreens.app, "peer")
        // The click must start SearchInSessionActivity, and next checks this by class name.
        next(UserProfileActivity::class.java).findViewById<View>(entry).performClick()
        return next(SearchInSessionActivity::class.java)
    }

    private fun search(activity: SearchInSessionActivity, keyword: String): View {
        activity.findViewById<EditText>(R.id.searchEditText).setText(keyword)
        // Moves the main looper a second on, so work posted after the keyword changed, including
        // the backend answer, is handled before the page is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // first throws if no message fragment was added, and requireView throws if that fragment
        // has no view yet.
        val page = activity.supportFragmentManager.fragments.first { it is SearchInSessionMessageFragment }.requireView()
        UikitScreens.layOut(page)
        return page
    }

    /**
     * Filtering by the text body id keeps group headers and any other TextViews in the rows out of
     * the result.
     */
    private fun shown(page: View): List<String> =
        UikitScreens.views(page.findViewById<RecyclerView>(R.id.recyclerView), TextView::class.java)
            .filter { it.id == R.id.nim_message_item_text_body }.map { it.text.toString() }

    @Test
    fun keywordListsTheMessagesTheBackendFound() {
        // The dispatcher answers with the last key that the request path ends with, so this key
        // also covers any prefix in front of the endpoint.
        UikitScreens.answers["getSessionChattingRecordList"] = page(messages[0], messages[2])
        val page = search(openSearch(), "lunch")
        assertEquals(listOf("lunch at noon", "lunch again"), shown(page))
        // The count text comes from the page's count field, here 2.
        assertEquals("2 related messages", page.findViewById<TextView>(R.id.tv_search_result_count).text.toString())
        val body = UikitScreens.body("getSessionChattingRecordList")
        // The body is passed as the assertion message, so a failure prints what the screen
        // actually sent.
        assertTrue(body, body.contains("\"queryWord\":\"lunch\"") && body.contains("\"sessionId\":\"peer\"") && body.contains("\"searchType\":\"1\""))
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        UikitScreens.answers["getSessionChattingRecordList"] = page(messages[0])
        val page = search(openSearch(), "lunch")
        // The answer is replaced before loading more, so the second request gets messages[2] while
        // the first page stays on screen.
        UikitScreens.answers["getSessionChattingRecordList"] = page(messages[2])
        page.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        UikitScreens.layOut(page)
        // The first page is kept and the second is appended after it, not put in its place.
        assertEquals(listOf("lunch at noon", "lunch again"), shown(page))
        val body = UikitScreens.body("getSessionChattingRecordList")
        // The load-more request must carry the cursor from the first page, which is messages[0]'s
        // uuid.
        assertTrue(body, body.contains("\"queryWord\":\"lunch\"") && body.contains("\"lastMessageId\":\"${messages[0].uuid}\""))
    }

    @Test
    fun keywordWithNoMatchShowsTheEmptyHint() {
        UikitScreens.answers["getSessionChattingRecordList"] = page()
        val page = search(openSearch(), "holiday")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.noSearchHintTextView).visibility)
        // With no results, the hint is shown and the refresh layout holding the list is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.smartRefreshLayout).visibility)
    }

    @Test
    fun resultOpensTheMessageInItsContext() {
        UikitScreens.answers["getSessionChattingRecordList"] = page(messages[1])
        val page = search(openSearch(), "meeting")
        // The row exists because search() laid out the page; clicking the first result opens it in
        // its context.
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val list = next(SearchSessionResultActivity::class.java).findViewById<RecyclerView>(R.id.rv_msg_history)
        UikitScreens.layOut(list)
        val context = UikitScreens.views(list, TextView::class.java).map { it.text.toString() }
        // The context list holds the neighbours on both sides as well as the matched message,
        // messages[1], since all four messages live in the same session.
        assertTrue(context.toString(), context.containsAll(listOf("lunch at noon", "meeting at three", "lunch again")))
    }

    @Test
    fun senderFilterListsBothMembersAndThePickedOneFiltersTheSearch() {
        // Only the peer has written; the backend names only the accounts it is asked for.
        UikitScreens.answers["getSessionChattingRecordList"] = page(messages[0])
        val search = openSearch()
        // Inside this function the local name search refers to the activity, while search(...)
        // still calls the member function, so both calls resolve.
        search(search, "lunch")
        search.findViewById<View>(R.id.tv_search_filter).performClick()
        search.findViewById<View>(R.id.ll_search_filter_sender).performClick()
        val filter = next(FilterSessionMemberActivity::class.java)
        // The whole window is laid out so that the member list inside the filter creates its rows.
        UikitScreens.layOut(filter.window.decorView)
        val names = UikitScreens.views(filter.findViewById<View>(R.id.recyclerView), TextView::class.java).filter { it.id == R.id.groupShowNameTextView }
        // Sorted, because the order is not part of the rule. "Mei" is listed even though only the
        // peer has written, so the members come from the session and not from the authors of the
        // messages.
        assertEquals(listOf("Mei", "Pei Er"), names.map { it.text.toString() }.sorted())

        (names.first { it.text.toString() == "Pei Er" }.parent as View).performClick()
        // Confirming sets the filter's result; Robolectric does not deliver it to the search on
        // its own.
        filter.findViewById<View>(R.id.totalSelectCountTextView).performClick()
        // Hands the filter's result code and intent back to the search activity, as the system
        // would.
        shadowOf(search).receiveResult(filter.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val body = UikitScreens.body("getSessionChattingRecordList")
        // The picked member is sent by display number: "E2" is peer's number from setUp's people
        // entry.
        assertTrue(body, body.contains("\"queryWord\":\"lunch\"") && body.contains("\"displayNumbers\":[\"E2\"]"))
    }

    @Test
    fun teamSenderSearchStillSearchesAfterAFailedOne() {
        val peer = """{"imCode":"peer","name":"Pei Er","displayNumber":"E2","validFlag":1}"""
        UikitScreens.answers["getSessionMemberList"] = """{"code":0,"msg":"ok","data":[{"imCode":"me","name":"Mei","displayNumber":"E1","validFlag":1},$peer]}"""
        // Started for result from a bare host activity with the team session type; no team "t100"
        // needs to exist in NimServer, because the members come from getSessionMemberList.
        FilterSessionMemberActivity.startActivityForResult(UikitScreens.host(), "t100", SessionTypeEnum.Team.value, arrayListOf(), 1)
        val filter = next(FilterSessionMemberActivity::class.java)
        val box = filter.findViewById<EditText>(R.id.searchEditText)
        // The answer for the first keyword is an error, code 500 with null data.
        UikitScreens.answers["getSessionMemberList"] = """{"code":500,"msg":"busy","data":null}"""
        box.setText("Pe")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Restored before the second keyword, so the search can only show "Pei Er" if it still
        // sends a request after the failure.
        UikitScreens.answers["getSessionMemberList"] = """{"code":0,"msg":"ok","data":[$peer]}"""
        box.setText("Pei")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val results = filter.findViewById<RecyclerView>(R.id.mainSearchRecyclerView)
        assertEquals(View.VISIBLE, results.visibility)
        UikitScreens.layOut(results)
        assertEquals(listOf("Pei Er"), UikitScreens.views(results, TextView::class.java).filter { it.id == R.id.groupShowNameTextView }.map { it.text.toString() })
    }

    @Test
    fun picturesTabListsThePicturesWhoseLongPressOffersTheShareSheet() {
        val url = "https://files.example/pic.gif"
        // The picture as the viewer finds it on disk once it has been downloaded.
        val image = File(UikitScreens.app.cacheDir, "pic.gif").apply { writeText("gif") }
        // MessageHelper.getOriPicWritePath(url) gives the path the copy is written to, so the
        // viewer finds the file without downloading it.
        image.copyTo(File(MessageHelper.getOriPicWritePath(url)), overwrite = true)
        NimServer.sendAs("peer", MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, image))
        val picture = NimServer.session("peer", SessionTypeEnum.P2P).last()
        // The backend's answer points at the stored message's uuid and time and at the URL whose
        // file is already on disk.
        UikitScreens.answers["getSessionImage"] = """{"code":0,"msg":"ok","data":{"lastTime":${picture.time},"lastMessageId":"${picture.uuid}",""" +
            """"sessionImageResultDtos":[{"timeRange":"today","chattingImageList":[{"idClient":"${picture.uuid}","fileUrl":"$url","messageType":1,"extension":"gif","sessionTime":${picture.time}}]}]}}"""

        val search = openSearch(R.id.message_user_profile_history_content_details_media)
        // The media entry makes the search ask for images when it opens, so the body can be
        // checked before any interaction.
        assertTrue(UikitScreens.body("getSessionImage").contains("\"sessionId\":\"peer\""))
        val page = search.supportFragmentManager.fragments.first { it is SearchInSessionPicAndVideoFragment }.requireView()
        UikitScreens.layOut(page)
        // Clicking the first picture in the laid-out group list opens the viewer.
        page.findViewById<RecyclerView>(R.id.rl_group_container).getChildAt(0).performClick()
        val viewer = next(WatchSearchInSessionPictureActivity::class.java)
        UikitScreens.layOut(viewer.window.decorView)
        // A GIF stays in the PhotoView, which takes the long press.
        viewer.findViewById<View>(R.id.watch_image_view).performLongClick()
        // Lets the dialog fragment's transaction commit before the fragment is looked up by tag.
        UikitScreens.idle()
        // findFragmentByTag returns null when no sheet was shown, and the is check then fails.
        assertTrue(viewer.supportFragmentManager.findFragmentByTag(ShareDialogFragment.TAG) is ShareDialogFragment)
    }
}
