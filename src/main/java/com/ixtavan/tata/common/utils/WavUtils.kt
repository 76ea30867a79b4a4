/*
 * Turns raw PCM recordings into a WAV file and estimates audio length in milliseconds.
 * mergePcmFile writes one WAV header sized from the summed input lengths, then appends the PCM
 * files in list order. Both PCM methods read the RecorderConfig the same way: stereo input means 2
 * channels and anything else means 1. An 8-bit encoding counts as 1 byte per sample, float as 4,
 * and any other encoding as 2.
 */
package com.ixtavan.tata.common.utils

import android.media.AudioFormat
import com.ixtavan.lib.audiorecorder.RecorderConfig
import com.ixtavan.lib.audiorecorder.WaveHeader
import com.ixtavan.tata.library.utils.Blog

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object WavUtils {

    @Throws(IOException::class)
    fun mergePcmFile(pcmFileList: List<File>, config: RecorderConfig, wavFile: File) {
        val channel = if (config.channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
        val byteEachSample = when (config.audioFormat) {
            AudioFormat.ENCODING_PCM_8BIT -> {
                1
            }
            AudioFormat.ENCODING_PCM_FLOAT -> {
                4
            }
            else -> {
                2
            }
        }
        val fos = FileOutputStream(wavFile)
        // Lengths are summed as an Int, and this total fills both size fields of the header.
        var dataLength = 0
        for (pcmFile in pcmFileList) {
            dataLength += pcmFile.length().toInt()
        }

        val header = WaveHeader().apply {
            // 36 is the header size that follows the RIFF size field, data chunk header included,
            // so 1,000 data bytes give a RIFF size of 1,036.
            fileLength = dataLength + 36
            FmtHdrLeth = 16
            BitsPerSample = (byteEachSample * 8).toShort()
            Channels = channel.toShort()
            // In the WAV format, tag 3 marks IEEE float samples and tag 1 marks integer PCM.
            FormatTag = if (config.audioFormat == AudioFormat.ENCODING_PCM_FLOAT) 0x0003 else 0x0001
            SamplesPerSec = config.sampleRate
            // For example, 16-bit stereo at 16000 Hz gives BlockAlign = 2 * 16 / 8 = 4 bytes and
            // AvgBytesPerSec = 64000.
            BlockAlign = (Channels * BitsPerSample / 8).toShort()
            AvgBytesPerSec = BlockAlign * SamplesPerSec
            DataHdrLeth = dataLength
        }
        header.header.apply {
            fos.write(this, 0, size)
        }

        // Each file is copied in 4 KB chunks, in list order, straight after the header, with no
        // gap between files.
        val buf = ByteArray(4 * 1024)
        pcmFileList.forEach { pcmFile ->
            val inStream = FileInputStream(pcmFile)

            var size = inStream.read(buf)
            while (size != -1) {
                fos.write(buf, 0, size)
                size = inStream.read(buf)
            }
            inStream.close()
        }

        fos.close()
    }

    /**
     * 计算 PCM 文件时长 (毫秒)
     */
    fun calculateDuration(file: File, config: RecorderConfig): Long {
        // 计算公式：时长(ms) = 文件大小(bytes) * 1000 / (采样率 * 声道数 * 位深/8)
        val sampleRate = config.sampleRate
        val channel = if (config.channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
        val byteEachSample = when (config.audioFormat) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_FLOAT -> 4
            else -> 2
        }
        // Example: a 320,000-byte file of 16-bit mono at 16000 Hz gives 320000 * 1000 / 2 / 16000
        // / 1 = 10000 ms. Integer division drops any fraction.
        val duration = file.length() * 1000 / byteEachSample / sampleRate / channel
        Blog.d("WavUtils", "calculateDuration: ${file.name}, duration=$duration")
        return duration
    }

    /**
     * 计算 MP3 时长 (毫秒)
     */
    fun calculateMp3Duration(fileSizeBytes: Long, bitRateKbps: Int): Long {
        // 公式：时长(ms) = 文件大小 * 8 / 码率(单位：kbps)
        val bitrateBps = bitRateKbps
        // kbps equals bits per millisecond, so 16,000 bytes at 128 kbps give 128,000 / 128 = 1000
        // ms. The division is in double, so a zero bitrate with a non-empty size gives
        // Long.MAX_VALUE and does not throw.
        return (fileSizeBytes * 8 / bitrateBps.toDouble()).toLong()
    }
}
