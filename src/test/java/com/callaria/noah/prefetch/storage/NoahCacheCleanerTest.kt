/*
 * Checks that shrinking the prefetch cache removes every entry when all of them share the same
 * last-access time, rather than keeping some on a tie.
 */
package com.callaria.noah.prefetch.storage

import com.callaria.noah.prefetch.IPrefetchNetwork
import com.callaria.noah.prefetch.Method
import com.callaria.noah.prefetch.PrefetchConfig
import com.callaria.noah.prefetch.PrefetchDownloadResp
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoahCacheCleanerTest {
    @Test
    fun entriesLastReadInTheSameSecondAreAllShrunk() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.cacheDir, "noah/prefetch").apply { mkdirs() }
        // All three entries get one identical access time, so the cleaner cannot order them by
        // age.
        val read = FileTime.fromMillis(1_700_000_000_000)
        listOf("a", "b", "c").forEach {
            val entry = File(dir, it).apply { mkdirs() }
            File(entry, it).writeText("0123456789")
            Files.setAttribute(entry.toPath(), "lastAccessTime", read)
        }
        // No download is made here, so an empty network stub is enough.
        val network = object : IPrefetchNetwork {
            override fun downloadData(
                url: String, method: Method?, headers: Map<String, Any>?, body: Map<String, Any?>?,
                callback: (PrefetchDownloadResp) -> Unit
            ) {}
        }
        // Three 10-byte entries make 30 bytes. With maxSpace and maxShrink both set to 30, the
        // test expects all three entry directories to be removed.
        val config = PrefetchConfig(app, network, app.cacheDir.path, maxSpace = 30, maxShrink = 30)

        NoahCacheCleaner.shrinkPrefetchSpace(config, NoahPrefetchSp(app), dir)

        assertEquals(emptyList<String>(), dir.list()!!.toList())
    }
}
