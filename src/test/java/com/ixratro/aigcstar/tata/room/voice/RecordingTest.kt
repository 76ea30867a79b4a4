/*
 * Drives voice recording end to end through the JS bridge. Robolectric's AudioRecord is fed
 * synthetic samples, then startRecording is called, a final recognizer result is posted on the
 * EventBus, and then stopRecording is called. The stop call must resolve with a map whose path
 * names an audio file longer than a bare WAV header and whose content is the posted text. The
 * result is posted between the two calls, so the stop answer can carry it.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.facebook.react.bridge.JavaOnlyMap
import com.ixratro.aigcstar.tata.JsSide
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.business.session.module.input.FinalRecognizerResult
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File

/** startRecording and stopRecording as JS calls them, the microphone played by Robolectric's AudioRecord. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    @Test
    fun aStoppedRecordingHandsJsItsFileAndText() {
        // Every read fills the requested range and reports it all as read. So the recorder never
        // waits and never sees a short or failed read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Samples follow a ramp of (i % 100) * 100 over the request position. For example,
                // i = 150 gives 50 * 100 = 5000. Values run from 0 to 9900, well within short
                // range.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (i % 100 * 100).toShort()
                return sizeInShorts
            }
        })
        UikitScreens.backend()
        val js = JsSide(Robolectric.buildActivity(Activity::class.java).setup().get())
        val started = js.call("startRecording")
        // Checks that the promise came back with no code, and shows its value as the failure
        // message if it did not.
        assertNull(started.value?.toString(), started.code)
        // Gives the recording thread time to read audio before the result is posted.
        Thread.sleep(300)
        // The recognizer's stand-in recognises nothing: its last result is played here, as the helper posts it.
        EventBus.getDefault().post(FinalRecognizerResult(true, "你好"))

        val stopped = js.call("stopRecording")
        assertNull(stopped.value?.toString(), stopped.code)
        val answer = (stopped.value as JavaOnlyMap).toHashMap()
        // A WAV header is 44 bytes. A longer file means samples were written after it.
        assertTrue(answer.toString(), File(answer["path"] as String).length() > 44)
        assertEquals("你好", answer["content"])
    }
}
