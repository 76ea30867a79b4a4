/*
 * Builds request signatures and multipart form fields. createPartMap merges the common parameters
 * into the caller's map, signs the result with getSign, and then wraps each non-null value as a
 * plain-text UTF-8 body. getSign hashes the sorted key=value string with secretKey appended.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.utils.Md5Util
import com.ixtavan.ei.common.utils.XLog

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

object HttpUtils {
    const val TAG = "HttpUtils"

    /**
     * Returns an empty string if the digest algorithm cannot be obtained. Otherwise each digest
     * byte becomes two lower-case hex digits.
     */
    @Throws(Exception::class)
    fun sha1Encode(inStr: String): String {
        val md: MessageDigest?
        try {
            md = MessageDigest.getInstance("SHA")

        } catch (e: Exception) {
            println(e.toString())
            e.printStackTrace()
            return ""
        }

        val byteArray = inStr.toByteArray(Charset.forName("UTF-8"))
        val md5Bytes = md?.digest(byteArray)
        val hexValue = StringBuffer()
        val unSignLength = 0xff
        val bitNumber = 16
        if (md5Bytes == null) return ""
        for (i in md5Bytes.indices) {
            // Masking with 0xff turns a negative byte into the range 0..255, so byte -1 becomes
            // 255 and is written as "ff". A value under 16, such as 10, gets a leading 0 and
            // becomes "0a".
            val value = md5Bytes[i].toInt() and unSignLength
            if (value < bitNumber) {
                hexValue.append("0")
            }
            hexValue.append(Integer.toHexString(value))
        }
        return hexValue.toString()
    }


    const val secretKey = "YOUR_SIGN_SECRET"

    fun getSign(reqParam: MutableMap<String, String?>): String {
        val signStr = concatSignString(reqParam)
        val originMD5 = signStr + secretKey
        XLog.d(TAG, "getSign signStr: $signStr")
        return Md5Util.md5Hex(originMD5)
    }


    /**
     * Drops null values, sorts keys in natural string order and appends k=v& for each non-empty
     * value, keeping the trailing &. For example, {b=2, a=1, c=""} gives "a=1&b=2&".
     */
    private fun concatSignString(map: Map<String, Any?>): String {
        val temMap = HashMap<String, Any>()
        for (key in map.keys) {
            val value = map[key]
            if (value != null) {
                temMap[key] = value
            }
        }
        val keys = temMap.keys
        val stringKeys = keys.toTypedArray()
        stringKeys.sort()
        val sb = StringBuilder()
        for (i in stringKeys.indices) {
            val k = stringKeys[i]
            val v = temMap[k].toString()
            XLog.d("ApiInterceptor", "concatSignString:k=${k},v=${v} ")
            if (v.isNotEmpty()) {
                sb.append(k).append("=").append(v).append("&")
            }
        }
        val it = sb.toString()
        XLog.d("ApiInterceptor", "concatSignString:sign = ${it} ")
        return it
    }

    fun createPartMap(map: MutableMap<String, String?>): HashMap<String, RequestBody> {
        // Mutates the caller's map, and common parameters overwrite keys with the same name.
        // Signing must follow this merge so the common values fall inside the signature. Any sign
        // key already in the map gets signed too.
        map.putAll(CommonParams.toMap())
        map["sign"] = getSign(map)
        XLog.d(TAG, "createPartMap map[sign]: ${map["sign"].toString()}")
        val results = HashMap<String, RequestBody>()
        for (key in map.keys) {
            val body = "text/plain;charset=UTF-8".toMediaTypeOrNull();
            val value = map[key] ?: continue
            val requestBody = RequestBody.create(body, value)
            results[key] = requestBody
        }
        return results
    }
}
