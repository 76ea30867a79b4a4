package com.ixtavan.tata

import android.content.res.Resources
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavan.tata.common.databinding.LayoutTipsDialogBinding
import com.ixtavan.tata.library.databinding.ToastCustomBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Layouts of the R packages inflate, and each built *Binding class finds its views, of the types it casts to. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflateTest {
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.ixratro.aigcstar.tata.R.style.AppTheme))

    @Test
    fun libraryToastLayoutInflates() {
        val b = ToastCustomBinding.inflate(inflater, FrameLayout(inflater.context), false)
        assertEquals(com.ixtavan.tata.library.R.id.tv_prompt, b.tvPrompt.id)
    }

    @Test
    fun commonTipsDialogLayoutInflates() {
        val b = LayoutTipsDialogBinding.inflate(inflater)
        assertEquals(com.ixtavan.tata.common.R.id.tipsDialogOK, b.tipsDialogOK.id)
    }

    /** A layout missing, a view missing or of another type fails here; a view class a library lacks does not. */
    @Test
    fun everyBuiltBindingFindsItsViews() {
        val root = File("target/classes")
        val failed = root.walk().filter { it.path.contains("/databinding/") && it.name.endsWith("Binding.class") }
            .map { it.relativeTo(root).path.removeSuffix(".class").replace('/', '.') }
            .mapNotNull { name ->
                try {
                    Class.forName(name).getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                    null
                } catch (e: Exception) {
                    var c: Throwable = e
                    while (c.cause != null && c !is Resources.NotFoundException && c !is ClassCastException) c = c.cause!!
                    if (c is Resources.NotFoundException || c is ClassCastException ||
                        c.message.orEmpty().startsWith("Missing required view")) "$name: $c" else null
                }
            }.toList()
        assertEquals(emptyList<String>(), failed)
    }
}
