/*
 * Provides file helpers: a recursive size total for a file or directory tree, an MD5 digest
 * rendered as a lowercase hex string, and a buffered copy from an input stream into a file. The
 * hex conversion is a private chain: md5 calls byteArrayToHexString, which calls byteToHexString
 * for each byte, which reads hexDigits.
 */
package com.callaria.noah.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest

object FileUtils {
    /**
     * Lookup table indexed by a nibble value from 0 to 15, giving lowercase hex characters.
     */
    private val hexDigits = arrayOf(
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "a",
        "b",
        "c",
        "d",
        "e",
        "f"
    )

    /**
     * 获得指定文件的大小
     */
    fun getFileSize(file: File): Long {
        // A directory's size is the sum of its children's sizes, recursing into subdirectories, so
        // the result counts every file beneath it; a plain file returns its length.
        return if (file.isDirectory) {
            file.listFiles().sumOf { f: File ->
                if (f.isDirectory) f
                    .let { getFileSize(it) } else f.length()
            }
        } else {
            file.length()
        }
    }

    /**
     * 计算md5值：
     */
    fun md5(content: ByteArray): String? {
        // Stays null if getting or running the digest throws; the stack trace is printed and null
        // is returned.
        var result: String? = null
        try {
            val digest = MessageDigest.getInstance("MD5")
            result = byteArrayToHexString(digest.digest(content))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Appends two characters per byte, so a 16-byte MD5 digest becomes a 32-character string.
     */
    private fun byteArrayToHexString(data: ByteArray): String {
        val stringBuilder = StringBuilder()
        for (byteData in data) {
            stringBuilder.append(byteToHexString(byteData))
        }
        return stringBuilder.toString()
    }

    private fun byteToHexString(b: Byte): String {
        var ret = b.toInt()
        // Byte is signed in Kotlin, so negative values are shifted into 0..255; for example, -1
        // becomes 255, which gives "ff".
        if (ret < 0) {
            ret += 256
        }
        // High and low nibbles: for 171 (0xAB), m = 10 gives "a" and n = 11 gives "b", so the
        // result is "ab".
        val m = ret / 16
        val n = ret % 16
        return hexDigits[m] + hexDigits[n]
    }

    /**
     * 讲数据写入文件里
     */
    fun writeDataToFile(tag: String, destFile: File, data: InputStream): Boolean {
        var output: BufferedOutputStream? = null
        var input: BufferedInputStream? = null
        // Data is copied in 8192-byte chunks.
        val buffer = ByteArray(8192)
        return try {
            input = BufferedInputStream(data)
            output = BufferedOutputStream(FileOutputStream(destFile))
            var n: Int
            // read returns -1 at end of stream, which ends the loop; only the n bytes actually
            // read are written.
            while (input.read(buffer).also { n = it } > 0) {
                output.write(buffer, 0, n)
            }
            // Flushing pushes the buffered bytes into the file before success is reported; any
            // exception is logged under the caller's tag and turned into false.
            output.flush()
            true
        } catch (e: Exception) {
            LOG.e(tag, "saveData: Exception=" + e.message)
            false
        } finally {
            // Output is closed before input, and each close is skipped if that stream was never
            // created.
            try {
                output?.close()
                input?.close()
            } catch (e: Exception) {
                LOG.e(tag, "saveData: finally exception=" + e.message)
            }
        }
    }
}
