/*
 * Gson adapter that writes a role as its value string and reads one back from either that value or
 * the enum constant name.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomRole
import java.lang.reflect.Type

/**
 * A role travels as its value ("host"/"audience"), the form JS uses for roles.
 */
class NEVoiceRoomRoleAdapter : JsonDeserializer<NEVoiceRoomRole>, JsonSerializer<NEVoiceRoomRole> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NEVoiceRoomRole {
        // If no role matches, or the element is not a primitive, this throws instead of returning
        // a default.
        return NEVoiceRoomRole.values().first { it.value == json.asString || it.name == json.asString }
    }

    override fun serialize(
        src: NEVoiceRoomRole,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Only the value form is written, never the constant name.
        return JsonPrimitive(src.value)
    }
}
