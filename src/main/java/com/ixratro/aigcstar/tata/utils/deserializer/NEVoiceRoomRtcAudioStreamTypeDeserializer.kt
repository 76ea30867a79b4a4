/*
 * Lets Gson read and write NEVoiceRoomRtcAudioStreamType as one JSON string. Reading goes through
 * fromValue and writing uses the constant's name.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomRtcAudioStreamType
import java.lang.reflect.Type

class NEVoiceRoomRtcAudioStreamTypeDeserializer :
    JsonDeserializer<NEVoiceRoomRtcAudioStreamType>, JsonSerializer<NEVoiceRoomRtcAudioStreamType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NEVoiceRoomRtcAudioStreamType {
        // asString throws if the element is an object or an array.
        val name = json.asString
        return NEVoiceRoomRtcAudioStreamType.fromValue(name)
    }

    override fun serialize(
        src: NEVoiceRoomRtcAudioStreamType,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Writes name, while reading passes the text to fromValue.
        return JsonPrimitive(src.name)
    }
}
