package com.ixtavan.lib.audiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Pcm2WavTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wavHeaderDescribesItsPcmData() throws Exception {
        short[] samples = {0, 1000, -1000, 32767, -32768};
        byte[] pcm = Utils.shortArrayToByteArray(samples);
        File pcmFile = tmp.newFile("temp.pcm");
        Files.write(pcmFile.toPath(), pcm);
        File wav = new File(tmp.getRoot(), "out.wav");

        Pcm2Wav.convertAudioFiles(pcmFile, wav, AudioConfig.DEFAULT);

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(bytes.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        assertEquals(32000, b.getInt(28));
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(pcm.length, b.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(bytes, 44, bytes.length));
        assertEquals(-32768, b.getShort(44 + 8));
    }
}
