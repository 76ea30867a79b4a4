package com.netease.nim.uikit

import android.app.Application
import com.netease.nim.uikit.business.session.module.input.JsonParser
import com.netease.nim.uikit.business.session.quickcomment.data.AllMemberEmoji
import com.netease.nim.uikit.common.CommonUtil
import com.netease.nim.uikit.common.util.MergeUtil
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import silent_reply.SilentReplyResponse

/**
 * Rules the session list and the input rest on: session tags (sticky 1, do-not-disturb 256 as
 * SessionConfigHelper sets them), the dictation result the voice input turns into text, and the
 * -1 a failed copy reports to the image sender.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UikitRulesTest {

    @Test
    fun tagsAreIndependentBits() {
        // Clears state that other test classes left in NimServer.
        NimServer.reset()
        val recent = NimServer.recent("me", "peer", SessionTypeEnum.P2P, true)
        CommonUtil.addTag(recent, 1L)
        CommonUtil.addTag(recent, 256L)
        // After 1 and 256 are added, the tag holds both bits; removing 1 must leave 256, which
        // would fail if removeTag cleared or overwrote the whole value.
        CommonUtil.removeTag(recent, 1L)
        assertFalse(CommonUtil.isTagSet(recent, 1L))
        assertTrue(CommonUtil.isTagSet(recent, 256L))
    }

    @Test
    fun dictationTakesTheFirstCandidateOfEachWord() {
        // Each ws entry is one word and cw holds its candidates; the first word has two
        // candidates, and only the first of them goes into the result.
        val json = """{"sn":1,"ws":[{"cw":[{"w":"今天"},{"w":"金天"}]},{"cw":[{"w":"下雨"}]}]}"""
        assertEquals("今天下雨", JsonParser.parseIatResult(json))
        // Input that does not parse gives an empty string and does not throw.
        assertEquals("", JsonParser.parseIatResult("not json"))
    }

    @Test
    fun copyReportsFailureAndMoveCreatesTheFolder() {
        val dir = Files.createTempDirectory("uikit").toFile()
        // The source file does not exist, so the copy reports -1 and does not throw.
        assertEquals(-1L, AttachmentStore.copy(File(dir, "missing.jpg").path, File(dir, "out.jpg").path))
        val src = File(dir, "a.jpg").apply { writeText("img") }
        // The folder "sub" does not exist yet, so move has to create it before it writes b.jpg.
        val dst = File(dir, "sub/b.jpg")
        assertTrue(AttachmentStore.move(src.path, dst.path))
        assertEquals("img", dst.readText())
        assertFalse(src.exists())
    }

    @Test
    fun quickCommentMergeTakesTheServersZeroCount() {
        val server = listOf(SilentReplyResponse.EmojiInfo.newBuilder().setEmojiId("7").setCount(0).build())
        // Locally the emoji "7" has count 2 and the server says 0; the merged entry takes the
        // server's 0, even though it is zero.
        assertEquals(0, MergeUtil.getInstance().merge(server, listOf(AllMemberEmoji("7", 2, 0))).single().count)
    }

    @Test
    fun videoWithoutAFrameLeavesNoThumbnail() {
        val dir = Files.createTempDirectory("uikit").toFile()
        val video = File(dir, "clip.mp4").apply { writeText("no frames") }
        val thumb = File(dir, "thumb/clip.jpg")
        assertFalse(BitmapDecoder.extractThumbnail(video.path, thumb.path))
        // A second attempt on the same file also returns false, and neither attempt leaves a
        // partial thumbnail behind.
        assertFalse(BitmapDecoder.extractThumbnail(video.path, thumb.path))
        assertFalse(thumb.exists())
    }
}
