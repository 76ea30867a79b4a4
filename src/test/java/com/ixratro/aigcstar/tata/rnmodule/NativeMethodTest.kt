/*
 * Calls mdRNEventEmitter through JsSide, both through its direct read and write methods and
 * through nativeMethod, which picks a handler by name and settles a promise. The storage tests
 * write a value one way and read it back another. The page tests first make an activity current
 * through onHostResume, because the module starts screens from it. The last test reads the build
 * parameters handed to JS.
 */
package com.ixratro.aigcstar.tata.rnmodule

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.Button
import com.facebook.react.bridge.JavaOnlyMap
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.MainActivity
import com.ixratro.aigcstar.tata.RecordingPromise
import com.ixratro.aigcstar.tata.ShadowReactActivityDelegate
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.common.media.imagepicker.ui.ImageGridActivity
import com.netease.nim.uikit.common.media.model.GLImage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** mdRNEventEmitter's methods as JS calls them, on the module the started app's own packages make. */
@RunWith(RobolectricTestRunner::class)
class NativeMethodTest {
    private val js = JsSide()

    @Test
    fun storageWrittenByJsIsReadBack() {
        val module = js.module
        // Direct writes return a Boolean. Direct reads take a default as their second argument and
        // return it when the key is unset.
        assertEquals(true, module.writeString("nick", "Ann"))
        assertEquals("Ann", module.readString("nick", null))
        assertEquals("none", module.readString("unset", "none"))
        assertEquals(true, module.writeDouble("score", 4.5))
        assertEquals(4.5, module.readDouble("score", 0.0), 0.0)

        // nativeMethod dispatches by name: writeString stores each param, readString finds one by "key".
        val written = js.call("writeString", "city", "Lyon")
        // The resolved map holds code 0 plus each written pair. Numbers are converted to Double
        // first, so the comparison does not depend on whether they are stored as Int or Double.
        assertEquals(mapOf("code" to 0.0, "city" to "Lyon"), (written.value as JavaOnlyMap).toHashMap().mapValues { (_, v) -> if (v is Number) v.toDouble() else v })
        assertEquals("Lyon", js.call("readString", "key", "city").value)
        assertEquals("Paris", js.call("readString", "key", "town", "defaultValue", "Paris").value)
        // JS numbers arrive as Double, while readInt hands back the Int 3.
        js.call("writeInt", "level", 3.0)
        assertEquals(3, js.call("readInt", "key", "level").value)
    }

    @Test
    fun aDecimalStringWrittenAsAnIntIsStoredAsMinusOne() {
        // 2.5 is not a whole number, so the stored level becomes -1, and readInt returns that -1.
        val written = js.resolved("writeInt", "level", "2.5") as JavaOnlyMap
        assertEquals(-1.0, (written.toHashMap()["level"] as Number).toDouble(), 0.0)
        assertEquals(-1, js.call("readInt", "key", "level").value)
    }

    @Test
    fun unknownMethodsAndMissingKeysAreRefusedWith404() {
        // An unknown name is rejected with code 404, and the message names the method.
        val unknown = js.call("noSuchMethod")
        assertEquals("404", unknown.code)
        assertEquals("Method noSuchMethod not found!", unknown.value)
        // Without a key param, readString is refused even when a defaultValue is given.
        val keyless = js.call("readString", "defaultValue", "x")
        assertEquals("404" to "key not found!", keyless.code to keyless.value)
    }

    @Test
    fun openImSessionPageOpensTheChatJsNames() {
        UikitScreens.signIn()
        val front = UikitScreens.host()
        js.context.onHostResume(front)
        // JS does not await it: the method never settles its promise.
        js.module.nativeMethod("openImSessionPage", JavaOnlyMap.of("sessionID", "peer"), RecordingPromise())
        // The chat is not started immediately, so pending work is run before the started intent is
        // read.
        UikitScreens.idle()
        val chat = shadowOf(front).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        // The sessionID param becomes the chat's account extra.
        assertEquals("peer", chat.getStringExtra("account"))
        UikitScreens.resetRx()
    }

    @Test
    @Config(shadows = [ShadowReactActivityDelegate::class], instrumentedPackages = ["com.facebook.react.ReactActivityDelegate"])
    fun selectImagesCountsPreselectedImagesAgainstMaxSize() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        js.context.onHostResume(main)
        // A first pick returns one image; JS passes its path back as preselected with maxSize 3.
        val first = RecordingPromise()
        // The first pick has no preselected urls. The picker's result is fed back by hand with one
        // GLImage, and the first promise then resolves without a code.
        js.module.nativeMethod("selectImages", JavaOnlyMap.of("maxSize", 3.0, "urls", emptyList<String>()), first)
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1)) }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("extra_result_items", arrayListOf(GLImage.Builder.newBuilder().setPath(photo.path).build())))
        assertEquals(true to null, first.settled to first.code)
        // The second call passes the picked path as preselected, so the done button counts 1 of
        // maxSize 3 already chosen, shown as 完成(1/3).
        js.module.nativeMethod("selectImages", JavaOnlyMap.of("maxSize", 3.0, "urls", listOf(photo.path)), RecordingPromise())
        val picker = UikitScreens.next(ImageGridActivity::class.java)
        assertEquals(listOf("完成(1/3)"), UikitScreens.views(picker.window.decorView, Button::class.java).map { it.text.toString() }.filter { it.startsWith("完成") })
    }

    @Test
    fun appParametersDescribeThisBuild() {
        // Every value comes from this build: brand and code are yjtata, version is 5.4.0 and build
        // is 540. The build number is read as a Number because its boxed type may vary.
        val parameters = (js.call("getAppParameter").value as JavaOnlyMap).toHashMap()
        assertEquals("yjtata", parameters["channelBrand"])
        assertEquals("yjtata", parameters["channelCode"])
        assertEquals("5.4.0", parameters["appVersion"])
        assertEquals(540.0, (parameters["buildVersion"] as Number).toDouble(), 0.0)
        assertEquals("Android", parameters["os"])
        assertEquals(Build.MODEL, parameters["model"])
    }
}
