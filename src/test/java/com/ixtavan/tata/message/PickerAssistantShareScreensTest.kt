/*
 * Tests three flows against the UikitScreens fake backend under Robolectric. In the first, a
 * cropped picture goes from SkipUtils to TextPickerScanActivity, which uploads it and hands the
 * lines it reads to TextPickerResultActivity. In the second, AIAssistantActivity opens its vision
 * web page and appends sent messages to its list. In the third, ReceiveShareIntoAppActivity
 * accepts shared text and refuses a picture share that has no file. Activities started by the code
 * under test are taken from `shadowOf(host).nextStartedActivity` and built by hand with the same
 * intent. The main looper is idled so that posted callbacks run before the assertions.
 */
package com.ixtavan.tata.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.user.AuthModel
import com.ixtavan.tata.common.user.CurrentUserInfo
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.http.ENV_HOST
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.message.textpicker.TextPickerResultActivity
import com.ixtavan.tata.message.textpicker.TextPickerScanActivity
import com.ixtavan.tata.message.vision.AIAssistantActivity
import com.ixtavan.tata.message.vision.AIAssistantFragment
import com.ixtavan.tata.message.vision.AIAssistantViewModel
import com.ixtavan.tata.message.vision.JSBridge
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.layOut
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The OCR teleprompter from a cropped picture, the AI assistant page, and text shared in from another app. */
@RunWith(RobolectricTestRunner::class)
class PickerAssistantShareScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * `asked` is the same list as `UikitScreens.requests`. Clearing it in setUp means each test's
     * assertions see only the requests that test made.
     */
    private val asked = UikitScreens.requests

    @Before
    fun setUp() {
        UikitScreens.backend()
        UikitScreens.answers[""] = """{"code":"0","msg":"ok","data":null}""" // every path not named after it
        // This answer holds three lines, one of them empty. The first test expects the empty line
        // to leave no trace in the text passed on.
        UikitScreens.answers["ei-commons-logic/m/picture/getText"] = """{"code":"0","msg":"ok","data":["Good morning","","everyone"]}"""
        // Runs after the answers are installed and before any screen starts, so the log holds
        // nothing from a previous test.
        asked.clear()
    }

    /**
     * Runs everything queued on the main looper, so callbacks from the fake backend are delivered
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun croppedPictureIsReadAndItsLinesShownOnTheResultPage() {
        // Three bytes are enough because only the upload's file name is checked, not the picture's
        // content.
        val picture = File(app.cacheDir, "page.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cropped = Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picture)) // what the crop screen answers
        // The request code and result code mark this as a finished crop. "note" is the origin, and
        // it must reach the result page unchanged.
        SkipUtils.getInstance().handleTextPickerCutResult(host, UCrop.REQUEST_CROP, Activity.RESULT_OK, cropped, "note")

        val scanIntent = shadowOf(host).nextStartedActivity
        assertEquals(TextPickerScanActivity::class.java.name, scanIntent.component!!.className)
        val scan = Robolectric.buildActivity(TextPickerScanActivity::class.java, scanIntent).setup().get()
        idle()

        // `single()` also asserts that the scan made exactly one request.
        val upload = asked.single()
        assertEquals("/ei-commons-logic/m/picture/getText", upload.path)
        // The multipart body must name the uploaded file as page.jpg, the name of the cropped
        // output.
        assertTrue(upload.body.readUtf8().contains("filename=\"page.jpg\""))
        val resultIntent = shadowOf(scan).nextStartedActivity
        assertEquals(TextPickerResultActivity::class.java.name, resultIntent.component!!.className)
        // Worked example: the data ["Good morning","","everyone"] becomes "Good
        // morning\neveryone\n". The empty entry adds no blank line, and every kept line ends with
        // a newline.
        assertEquals("Good morning\neveryone\n", resultIntent.getStringExtra("text_picker_result_text"))
        assertEquals("note", resultIntent.getStringExtra("text_picker_from"))
        // The scan screen must close itself once it has started the result page.
        assertTrue(scan.isFinishing)
        val result = Robolectric.buildActivity(TextPickerResultActivity::class.java, resultIntent).setup().get()
        assertFalse(result.isFinishing)
        assertEquals("Good morning\neveryone\n", result.findViewById<TextView>(R.id.textPickerResultText).text.toString())
    }

    @Test
    fun draggingTheHandleMovesTheSplitBetweenPictureAndText() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This skips the scan and opens the result page directly with a path and some text. Only
        // the layout is measured afterwards.
        SkipUtils.getInstance().skipToTextPickResultActivity(host, File(app.cacheDir, "page.jpg").path, "Good morning\n")
        val result = Robolectric.buildActivity(TextPickerResultActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val image = result.findViewById<ImageView>(R.id.textPickerResultImage)
        // Measures and lays out the whole tree so that `image.height` is real before the drag.
        layOut(result.window.decorView)
        val before = image.height

        val handle = result.findViewById<View>(R.id.textPickerResultHandle)
        // Down at y=500 and then move to y=620 is a drag of 120 px downward. After the next layout
        // pass the picture must be exactly 120 px taller.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 500f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0f, 620f, 0))
        layOut(result.window.decorView)
        assertEquals(before + 120, image.height)
    }

    @Test
    fun assistantPageLoadsTheVisionPageForTheUserWithItsBridge() {
        // The stored user's displayNumber, 1001, must appear in the query of the loaded page's
        // URL.
        PreferencesStorage.INSTANCE.load(AuthModel::class.java).currentUserInfo = CurrentUserInfo(displayNumber = "1001", imCode = "me")
        NimUIKit.init(app, null) // what NimInIt.init does at start
        val activity = Robolectric.buildActivity(AIAssistantActivity::class.java, Intent(app, AIAssistantActivity::class.java)).setup().get()
        idle()

        val web = activity.findViewById<WebView>(R.id.visionWebView)
        // The expected host is read from the system property "tata.host.URL_HOST_PROD", so the
        // test follows whatever prod host the build sets.
        assertEquals(System.getProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name) + "vision/?displayNumber=1001", shadowOf(web).lastLoadedUrl)
        // Scripts on the page can reach a JSBridge under the name "JSInterface".
        assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") is JSBridge)
        // Opening the page must also send the vision/enter request to the backend.
        assertTrue(asked.map { it.path }.contains("/ei-serve-management-logic/vision/enter"))
        assertEquals(emptyList<String>(), UikitScreens.refreshWarnings(activity.window.decorView))
    }

    @Test
    fun aMessageSentOnTheAssistantPageIsInsertedAtTheEndOfItsList() {
        PreferencesStorage.INSTANCE.load(AuthModel::class.java).currentUserInfo = CurrentUserInfo(displayNumber = "1001", imCode = "me")
        NimUIKit.init(app, null)
        val activity = Robolectric.buildActivity(AIAssistantActivity::class.java, Intent(app, AIAssistantActivity::class.java)).setup().get()
        idle()
        // `single()` also asserts that exactly one AIAssistantFragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AIAssistantFragment>().single()
        val adapter = activity.findViewById<RecyclerView>(R.id.visionMessageRecyclerView).adapter!!
        val inserted = mutableListOf<Int>()
        // Records the start position of every insertion, so the assertion checks both where items
        // were inserted and how many insertions happened.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += positionStart
            }
        })

        // Using the fragment as owner returns the view model instance scoped to that fragment, not
        // a new, unattached one.
        ViewModelProvider(fragment)[AIAssistantViewModel::class.java].sendMessage("hi", 0, null)
        idle()
        // Exactly one insertion, at the last index. For example, if the adapter holds 4 items
        // after sending, `inserted` must be [3].
        assertEquals(listOf(adapter.itemCount - 1), inserted)
    }

    @Test
    fun textSharedFromAnotherAppIsPreviewedAsOneTextMessage() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at five")
        // Asks the package manager which activity handles a plain-text ACTION_SEND. `single()`
        // requires that exactly one declared activity matches.
        val target = app.packageManager.queryIntentActivities(share, 0).single().activityInfo.name
        assertEquals(ReceiveShareIntoAppActivity::class.java.name, target)

        val activity = Robolectric.buildActivity(ReceiveShareIntoAppActivity::class.java, share).setup().get()
        assertFalse(activity.isFinishing)
        // `sendMsgList` is private and is read through reflection, so renaming or retyping that
        // field breaks this test.
        @Suppress("UNCHECKED_CAST")
        val queued = ReceiveShareIntoAppActivity::class.java.getDeclaredField("sendMsgList")
            .apply { isAccessible = true }.get(activity) as List<IMMessage>
        // The share becomes exactly one message, whose content is the shared text.
        assertEquals(listOf("see you at five"), queued.map { it.content })
        assertEquals("see you at five", activity.findViewById<TextView>(R.id.shareText).text.toString())
    }

    @Test
    fun aSharedPictureWithoutItsFileIsRefused() {
        // An image share with no stream extra: the activity must already be finishing after setup.
        val share = Intent(Intent.ACTION_SEND).setType("image/png")
        val activity = Robolectric.buildActivity(ReceiveShareIntoAppActivity::class.java, share).setup().get()
        assertTrue(activity.isFinishing)
        // Lets the posted toast be shown before it is looked up.
        idle()
        val shown = ArrayList<android.view.View>()
        // Searches the toast's view for the common_params_error text and expects exactly one
        // match.
        ShadowToast.getLatestToast().view!!.findViewsWithText(shown, app.getString(R.string.common_params_error), android.view.View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }
}
