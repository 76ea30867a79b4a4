/*
 * Inflates layouts from the app's several resource packages to catch missing resources or views of
 * the wrong type. Separate tests cover bindings from two modules, a toast shown by TaTaUtils, a
 * loading dialog and two activities started through Robolectric. The last test walks
 * target/classes for every generated *Binding class and calls its static inflate(LayoutInflater)
 * by reflection. It reports only failures from a missing resource, a view cast to the wrong type,
 * or a required view that is absent.
 */
package com.ixtavan.tata

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.baijiahulian.pay.sdk.third.ThirdPayActivity
import com.ixratro.aigcstar.tata.utils.TaTaUtils
import com.ixtavan.ei.common.widget.LoadingDialog
import com.ixtavan.tata.message.textpicker.TextPickerResultActivity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavan.tata.common.databinding.LayoutTipsDialogBinding
import com.ixtavan.tata.library.databinding.ToastCustomBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Layouts of the R packages inflate, and each built *Binding class finds its views, of the types it casts to. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflateTest {
    /**
     * Themed with the app's AppTheme so layouts that read theme attributes can resolve them. Every
     * test shares this inflater.
     */
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.ixratro.aigcstar.tata.R.style.AppTheme))

    @Test
    fun libraryToastLayoutInflates() {
        // Given a parent but not attached to it (false), so the root gets layout params of the
        // parent's type without being added.
        val b = ToastCustomBinding.inflate(inflater, FrameLayout(inflater.context), false)
        assertEquals(com.ixtavan.tata.library.R.id.tv_prompt, b.tvPrompt.id)
    }

    @Test
    fun commonTipsDialogLayoutInflates() {
        val b = LayoutTipsDialogBinding.inflate(inflater)
        assertEquals(com.ixtavan.tata.common.R.id.tipsDialogOK, b.tipsDialogOK.id)
    }

    @Test
    fun appToastLayoutInflates() {
        TaTaUtils.showToast(inflater.context, "saved", Toast.LENGTH_SHORT, 1)
        // Drained so a toast shown through the main looper is visible to ShadowToast.
        shadowOf(Looper.getMainLooper()).idle()
        val view = ShadowToast.getLatestToast().view!!
        assertEquals("saved", view.findViewById<TextView>(com.ixratro.aigcstar.tata.R.id.toast_text).text.toString())
    }

    @Test
    fun eiLibraryLoadingDialogLayoutInflates() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = LoadingDialog.showDialog(activity, "loading", false)
        // The message view must show the text passed to showDialog.
        assertEquals("loading", dialog.findViewById<TextView>(com.ixtavan.ei.library.R.id.tv_load_msg).text.toString())
    }

    @Test
    fun messageTextPickerScreenInflatesItsLayout() {
        // The two extras the screen reads when it is created.
        val intent = Intent(RuntimeEnvironment.getApplication(), TextPickerResultActivity::class.java)
            .putExtra("text_picker_image_path", "/sdcard/a.png").putExtra("text_picker_result_text", "hello")
        val activity = Robolectric.buildActivity(TextPickerResultActivity::class.java, intent).setup().get()
        // The screen stayed open with these extras.
        assertFalse(activity.isFinishing)
        val title = activity.getString(com.ixtavan.tata.message.R.string.share_text_picker)
        val found = ArrayList<View>()
        // Exactly one view shows the share title string.
        activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
    }

    /** With no business loading listener the pay screen shows its own progress bar (WeChat's SDK fails the JVM verifier). */
    @Test
    fun payScreenInflatesItsLayout() {
        val activity = Robolectric.buildActivity(ThirdPayActivity::class.java).setup().get()
        assertEquals(View.VISIBLE,
            activity.findViewById<View>(com.baijiahulian.pay.sdk.R.id.activity_pay_sdk_third_pay_progress_bar).visibility)
    }

    /** A layout missing, a view missing or of another type fails here; a view class a library lacks does not. */
    @Test
    fun everyBuiltBindingFindsItsViews() {
        // A relative path, so the test needs the module directory as its working directory and the
        // classes already compiled.
        val root = File("target/classes")
        // Takes class files under a databinding directory whose names end in Binding, and turns
        // each path into a class name. For example, a/databinding/FooBinding.class becomes
        // a.databinding.FooBinding.
        val failed = root.walk().filter { it.path.contains("/databinding/") && it.name.endsWith("Binding.class") }
            .map { it.relativeTo(root).path.removeSuffix(".class").replace('/', '.') }
            .mapNotNull { name ->
                try {
                    // Generated bindings have a static inflate(LayoutInflater), so the receiver is
                    // null. A binding that inflates maps to null and drops out of the list.
                    Class.forName(name).getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                    null
                } catch (e: Exception) {
                    var c: Throwable = e
                    // Reflection wraps the failure in InvocationTargetException, often around an
                    // InflateException. The loop walks the cause chain and stops at the first
                    // NotFoundException or ClassCastException, or else at the innermost cause.
                    while (c.cause != null && c !is Resources.NotFoundException && c !is ClassCastException) c = c.cause!!
                    // Only these kinds are kept. A binding's own check for an absent view throws
                    // with a message starting "Missing required view". Any other cause, such as a
                    // view class a library lacks, maps to null.
                    if (c is Resources.NotFoundException || c is ClassCastException ||
                        c.message.orEmpty().startsWith("Missing required view")) "$name: $c" else null
                }
            }.toList()
        // Comparing with an empty list makes the failure message name every broken binding at
        // once.
        assertEquals(emptyList<String>(), failed)
    }
}
