/*
 * Feeds Vad 16 kHz frames of a 440 Hz sine and silence. It checks the single-frame isSpeech
 * verdict, then checks that the continuous listener reports speech and silence only after the
 * configured durations.
 */
package com.renronor.vad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VadTest {

    private static short[] tone(int n, int amplitude) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            // At 16 kHz, 320 samples span 20 ms, two FRAME_SIZE_160 frames.
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        return s;
    }

    @Test
    public void speechIsToldApartFromSilenceAfterTheConfiguredDurations() {
        Vad vad = new Vad(VadConfig.newBuilder()
            .setSampleRate(VadConfig.SampleRate.SAMPLE_RATE_16K)
            .setFrameSize(VadConfig.FrameSize.FRAME_SIZE_160)
            .setMode(VadConfig.Mode.VERY_AGGRESSIVE)
            .setSilenceDurationMillis(600)
            .setVoiceDurationMillis(500)
            .build());
        vad.start();
        assertTrue(vad.isSpeech(tone(320, 8000)));
        assertFalse(vad.isSpeech(tone(320, 100)));

        // A final array lets the anonymous listener count calls: index 0 for speech, index 1 for
        // noise.
        int[] told = new int[2];
        VadListener listener = new VadListener() {
            @Override
            public void onSpeechDetected() {
                told[0]++;
            }

            @Override
            public void onNoiseDetected() {
                told[1]++;
            }
        };
        // 20 ms chunks: speech is told on the 25th loud one (500 ms), silence on the 30th quiet one.
        for (int i = 0; i < 24; i++) {
            vad.addContinuousSpeechListener(tone(320, 8000), listener);
        }
        assertEquals(0, told[0]);
        vad.addContinuousSpeechListener(tone(320, 8000), listener);
        assertEquals(1, told[0]);
        // 600 ms of silence divided by 20 ms per chunk gives 30 chunks, so the noise callback
        // fires once on the last one.
        for (int i = 0; i < 30; i++) {
            vad.addContinuousSpeechListener(new short[320], listener);
        }
        assertEquals(1, told[1]);
    }
}
