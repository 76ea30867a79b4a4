/*
 * Maps NEVoiceRoomEndReason to and from a single JSON string for Gson.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomEndReason
import java.lang.reflect.Type

class NEVoiceRoomEndReasonDeserializer: JsonDeserializer<NEVoiceRoomEndReason>, JsonSerializer<NEVoiceRoomEndReason> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NEVoiceRoomEndReason {
        // asString throws on objects and arrays, and the string-to-constant mapping is left to
        // fromValue.
        return NEVoiceRoomEndReason.fromValue(json.asString)
    }
    override fun serialize(
        src: NEVoiceRoomEndReason,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // The constant's name is written as a JSON string.
        return JsonPrimitive(src.name)
    }
}
