/*
 * Wraps a raw PCM file in a WAV container: convertAudioFiles fills a WaveHeader from the file's
 * length and the AudioConfig layout, writes the header, then copies the samples unchanged.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a PCM file out as a WAV file: the header for its length and layout, then the samples.
 */
public class Pcm2Wav {

    public static void convertAudioFiles(File pcmFile, File wavFile, AudioConfig config)
        throws Exception {
        int dataLength = (int) pcmFile.length();
        WaveHeader header = new WaveHeader();
        // The RIFF size counts what follows its own 8 bytes: 36 header bytes plus the data, so
        // 32000 data bytes give 32036.
        header.fileLength = dataLength + 36;
        header.FmtHdrLeth = 16;
        header.FormatTag = 0x0001;
        header.Channels = (short) config.getChannels();
        header.SamplesPerSec = config.getSampleRate();
        header.BitsPerSample = (short) config.getBitsPerSample();
        // Mono 16-bit gives 1·16/8 = 2 bytes per frame, so 16000 Hz makes 32000 bytes per second.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = dataLength;

        try (InputStream in = new FileInputStream(pcmFile);
             OutputStream out = new FileOutputStream(wavFile)) {
            out.write(header.getHeader());
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
