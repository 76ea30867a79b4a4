/*
 * Groups shared top-level helpers: JSON conversion through one Gson set up for voice-room types,
 * MD5 of a file, a settings DataStore on Context, reflective capture of the caller's name and
 * arguments, typed puts into React Native maps, and a blocking HTTP GET. WritableNativeMap.put and
 * toJsonString both fall back to gsonInstance for values with no direct mapping.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import com.ixtavan.ei.common.utils.XLog
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixratro.aigcstar.tata.utils.deserializer.NEVoiceRoomEndReasonDeserializer
import com.ixratro.aigcstar.tata.utils.deserializer.NEVoiceRoomRoleAdapter
import com.ixratro.aigcstar.tata.utils.deserializer.NEVoiceRoomRtcAudioStreamTypeDeserializer
import com.ixratro.aigcstar.tata.utils.deserializer.VoiceRoomMemberSerializer
import com.ixratro.aigcstar.tata.utils.deserializer.VoiceRoomMemberVolumeInfoAdapter
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomEndReason
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomRole
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomRtcAudioStreamType
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomMemberVolumeInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import kotlin.reflect.full.declaredFunctions
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Adapters match per registered type, so the member serializer is registered under both
 * NEVoiceRoomMember and VoiceRoomMember.
 */
val gsonInstance: Gson = GsonBuilder()
    .registerTypeAdapter(NEVoiceRoomRole::class.java, NEVoiceRoomRoleAdapter())
    .registerTypeAdapter(
        NEVoiceRoomEndReason::class.java,
        NEVoiceRoomEndReasonDeserializer()
    )
    .registerTypeAdapter(
        NEVoiceRoomRtcAudioStreamType::class.java,
        NEVoiceRoomRtcAudioStreamTypeDeserializer()
    )
    .registerTypeAdapter(
        NEVoiceRoomMember::class.java,
        VoiceRoomMemberSerializer()
    )
    .registerTypeAdapter(
        VoiceRoomMember::class.java,
        VoiceRoomMemberSerializer()
    )
    .registerTypeAdapter(
        VoiceRoomMemberVolumeInfo::class.java,
        VoiceRoomMemberVolumeInfoAdapter()
    )
    .create()

fun Any.toJsonString(): String {
    // Listed types bypass Gson, so a String comes back unquoted. Short, Byte and Char are not
    // listed and go through Gson, so the Char a becomes a quoted string.
    return if (this is Int || this is Long || this is Float || this is Double || this is Boolean || this is String) {
        this.toString() // 对于基本类型及其包装类和字符串，使用toString()
    } else {
        // 对于其他类型，尝试使用Gson进行序列化
        // 注意：这里添加了try-catch来捕获可能的异常
        try {
            gsonInstance.toJson(this)
        } catch (e: Exception) {
            // If Gson throws any Exception, the object's own toString is returned instead.
            this.toString()
        }
    }
}

/**
 * The JvmName avoids a JVM signature clash with the extension above, which also compiles to a
 * static toJsonString(Object).
 */
@JvmName("toJsonStringOf")
fun toJsonString(value: Any): String = value.toJsonString()

/**
 * Returns 32 lowercase hex characters, or null after printing the stack trace when the file cannot
 * be opened or read.
 */
fun getFileMd5(filePath: String): String? {
    try {
        val buffer = ByteArray(1024)
        var bytesRead: Int
        FileInputStream(File(filePath)).use { fis ->
            val digest = MessageDigest.getInstance("MD5")
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
            val md5Bytes = digest.digest()
            return md5Bytes.joinToString("") {
                // %02x prints a signed byte in unsigned form, so -1 becomes ff and 10 becomes 0a,
                // keeping two characters per byte.
                String.format("%02x", it)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * The delegate holds one DataStore per process for the file named settings, and the library
 * rejects a second active DataStore on the same file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings"
)

@JvmName("dataStoreOf")
fun Context.getDataStore(): DataStore<Preferences> = dataStore

/**
 * Pairs the caller's named parameters with args by position. For example, inside load(id: Int,
 * tag: String), logMethodInfo(5, "a") gives methodName load and params {id=5, tag=a}. The unnamed
 * receiver is filtered out, zip drops surplus values on either side, and overloads resolve to the
 * first declared match.
 */
fun <T : Any> T.logMethodInfo(vararg args: Any?): Map<String, Any?> {
    try {
        // The first stack frame is the one that created this Exception; the second is its caller.
        val methodName = Exception().stackTrace.getOrNull(1)?.methodName
        val method =
            this::class.declaredFunctions.firstOrNull { it.name == methodName }
                ?: return mutableMapOf()
        val params = mutableMapOf<String, Any?>()
        params["methodName"] = methodName
        val kFunction = method
        params["params"] = kFunction.parameters
            .filter { it.name != null }
            .map { it.name!! }
            .zip(args.asList()).toMap()
        return params
    } catch (e: Exception) {
        XLog.d(e.message ?: "")
    }

    return emptyMap()
}


/**
 * Long and Float have no branch, so they fall to the else case and are stored as strings. For
 * example, 5L becomes "5".
 */
fun WritableNativeMap.put(key: String, any: Any?) {
    when (any) {
        null -> putNull(key)
        is Boolean -> putBoolean(key, any)
        is Double -> putDouble(key, any)
        is Int -> putInt(key, any)
        is String -> putString(key, any)
        is ReadableMap -> putMap(key, any)
        is ReadableArray -> putArray(key, any)
        else -> {
            putString(key, any.toJsonString())
        }
    }
}

val client = OkHttpClient()

@Throws(IOException::class)
fun String.httpGet(): String {
    val request = Request.Builder()
        .url(this)
        .build()

    // execute is synchronous and blocks the calling thread. use closes the response, and any
    // non-2xx status throws before the body is read.
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Unexpected code $response")

        return response.body?.string() ?: throw IOException("Response body is null")
    }
}
