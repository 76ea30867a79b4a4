/*
 * Checks that WavRecorder turns AudioRecord samples into a 16 kHz, mono, 16-bit PCM WAV file.
 * Robolectric's AudioRecord is fed a repeating ramp, and the recorder starts with a listener that
 * counts progress callbacks on a latch. Once three callbacks have arrived, the recorder is stopped
 * and the file is read back. The asserts walk the 44-byte header field by field, then check the
 * data size and one sample value.
 */
package com.ixtavan.lib.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class WavRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsPcmFromAudioRecordIntoAWavFile() throws Exception {
        // Each read fills the requested range with (i % 100) * 100 for position i. That gives 0,
        // 100, ... 9900, then 0 again.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (i % 100 * 100);
                }
                return sizeInShorts;
            }
        });
        File wav = new File(tmp.getRoot(), "rec.wav");
        // Three progress callbacks are taken as proof that audio has been recorded.
        CountDownLatch frames = new CountDownLatch(3);
        // A one-element array, so the anonymous listener can add to a value declared outside it.
        int[] bytes = new int[1];
        WavRecorder recorder = new WavRecorder();
        recorder.start(wav, false, new RecorderListener() {
            @Override
            public void onRecordError(Throwable e) {
            }

            @Override
            public void onRecordProgress(byte[] data, int length, int volume) {
                bytes[0] += length;
                frames.countDown();
            }

            @Override
            public void onRecordEnd(boolean syncMediaFile) {
            }
        });
        // Fails after five seconds if three frames have not arrived, instead of hanging.
        assertTrue(frames.await(5, TimeUnit.SECONDS));
        recorder.stop(true);

        byte[] out = Files.readAllBytes(wav.toPath());
        // WAV header fields are little-endian, so the buffer is read in that order.
        ByteBuffer b = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        // The data chunk size at offset 40 counts every byte after the 44-byte header.
        assertEquals(out.length - 44, b.getInt(40));
        // The RIFF size at offset 4 leaves out the 8 bytes of the RIFF id and this size field.
        assertEquals(out.length - 8, b.getInt(4));
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(out, 8, 8, "US-ASCII"));
        assertEquals("data", new String(out, 36, 4, "US-ASCII"));
        // Audio format 1 means PCM, and the channel count at offset 22 is 1.
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        // Byte rate is sample rate × channels × bytes per sample: 16000 × 1 × 2 = 32000.
        assertEquals(32000, b.getInt(28));
        // Block align is 1 channel × 2 bytes.
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        // Expects at least three reads of 1600 samples, which is 100 ms at 16 kHz, of 2 bytes
        // each: 3 × 1600 × 2 = 9600 data bytes.
        assertTrue(out.length - 44 >= 3 * 1600 * 2);
        // The second sample, at byte 46, is position 1 of the first read: (1 % 100) × 100 = 100.
        assertEquals(100, b.getShort(44 + 2));
    }
}
