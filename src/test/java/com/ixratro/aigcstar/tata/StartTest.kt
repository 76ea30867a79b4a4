/*
 * Boots the app under Robolectric the way its launcher would. It first checks that the
 * application's React host builds its modules from a package list including AppPackage. It then
 * starts the activity named by the launch intent and lays its window out at display size. Finally
 * it prints the view tree and writes a PNG of it, with native graphics mode letting the draw
 * produce real pixels for the file.
 */
package com.ixratro.aigcstar.tata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start as its host makes it: MainApplication, then MainActivity from the launcher intent. It prints
 * what the first screen shows and saves it as target/start-screen.png. The JS bundle can't load here, so the React
 * root stays empty.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactActivityDelegate::class], instrumentedPackages = ["com.facebook.react.ReactActivityDelegate"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun theLauncherIntentStartsMainActivityOnTheAppsPackages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val host = (app as ReactApplication).reactNativeHost
        // getPackages is protected on ReactNativeHost, so it is reached by reflection after
        // setting it accessible.
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(host) as List<*>
        assertTrue(packages.any { it is AppPackage })

        // Taken from the package manager rather than built by hand, so the test follows the
        // manifest's launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val screen = Robolectric.buildActivity(MainActivity::class.java, launch).setup().visible().get().window.decorView
        val metrics = app.resources.displayMetrics
        // The decor view is measured and laid out explicitly at full screen size. Without this its
        // width and height stay zero, and createBitmap below rejects a zero size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        println("First screen (the JS bundle can't load here, so the React root stays empty):\n" + describe(screen))

        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality value of 100 has no effect. A nonzero file length is the
        // only check made on the image.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        assertTrue(file.length() > 0)
    }

    /**
     * Builds one line per view, indented two spaces per depth level, with class name, size and,
     * for a TextView, its quoted text. Children follow recursively one level deeper; for example,
     * a TextView inside a root FrameLayout prints after it, indented by two spaces.
     */
    private fun describe(view: View, depth: Int = 0): String =
        "  ".repeat(depth) + view.javaClass.simpleName + " ${view.width}x${view.height}" +
            ((view as? TextView)?.let { " \"${it.text}\"" } ?: "") +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { "\n" + describe(g.getChildAt(it), depth + 1) } } ?: "")
}
