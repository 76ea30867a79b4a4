/*
 * Two Robolectric tests of the file browser. The first builds a temporary folder holding two files
 * with different modification times and a subfolder with a nested file. It lists the folder
 * through FileUtils.getSystemFile, wraps the result in FileBrowserAdapter and reads the text of
 * each row's TextView. The second puts a file name onto a TextView that already shows a shorter
 * name. AppConfig and DemoCache get the application before any listing is made.
 */
package com.netease.nim.demo.file

import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.utils.TextViewUtils
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.file.browser.FileBrowserAdapter
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Browsing a folder lists its direct children, newest first, and the adapter shows their names; a row that held a
 * shorter name before shows a new name that fits in full.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileBrowserTest {

    @Test
    fun browsesAFolderNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        DemoCache.setContext(app)
        val dir = Files.createTempDirectory("browse").toFile()
        // Modification times of 1,000,000 ms and 2,000,000 ms make new.docx the newer file, so
        // newest-first order puts it ahead of old.pdf.
        File(dir, "old.pdf").apply { writeText("1"); setLastModified(1_000_000L) }
        File(dir, "new.docx").apply { writeText("2"); setLastModified(2_000_000L) }
        // The subfolder takes the current time when it is made and when deep.txt is written into
        // it, which is far later than 2,000,000 ms, so "sub" is expected first.
        File(dir, "sub").mkdir()
        // deep.txt sits one level down; the count of 3 below shows that only the folder's direct
        // children are listed.
        File(dir, "sub/deep.txt").writeText("3")

        val items = FileUtils.getSystemFile(dir.path)
        val adapter = FileBrowserAdapter(app, items)
        assertEquals(3, adapter.count)
        val parent = FrameLayout(app)
        // Passing a null convertView makes getView build a fresh row for each position, and the
        // cast holds because the row view itself is the TextView.
        val names = (0 until adapter.count).map { (adapter.getView(it, null, parent) as TextView).text.toString() }
        assertEquals(listOf("sub", "new.docx", "old.pdf"), names)
        assertEquals(File(dir, "sub").path, items[0].path)
    }

    @Test
    fun aRecycledRowShowsANameThatFitsInFull() {
        // Layout params of -2, -2 are WRAP_CONTENT, so the row is sized by its text:
        // "notes_v2.pdf" has 12 characters, fewer than the 20 of "quarterly_report.pdf".
        val row = TextView(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.LayoutParams(-2, -2); text = "notes_v2.pdf" }
        TextViewUtils.setFileText(FileBrowserAdapter.FileManagerItem("quarterly_report.pdf", "/sdcard/quarterly_report.pdf"), row)
        // The whole 20-character name must appear, not a shortened form kept from the earlier,
        // narrower text.
        assertEquals("quarterly_report.pdf", row.text.toString())
    }
}
