/*
 * Serializes the header fields in RIFF order into the 44 bytes that come before WAV sample data;
 * callers set each public field first, and getHeader writes the fixed chunk tags between the
 * fields.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file. Field names follow the header's own; numbers are
 * written little-endian.
 */
public class WaveHeader {

    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        // 44 = 12 bytes for the RIFF chunk, 24 for fmt and 8 for the data chunk header.
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        out.write("RIFF".getBytes("US-ASCII"));
        writeInt(out, fileLength);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        out.write("data".getBytes("US-ASCII"));
        writeInt(out, DataHdrLeth);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int s) {
        out.write(s & 0xff);
        out.write((s >> 8) & 0xff);
    }

    /**
     * Little-endian order writes the low 16 bits first and then the high 16 bits, so 32036
     * (0x7D24) becomes 24 7D 00 00.
     */
    private static void writeInt(ByteArrayOutputStream out, int n) {
        writeShort(out, n);
        writeShort(out, n >> 16);
    }
}
