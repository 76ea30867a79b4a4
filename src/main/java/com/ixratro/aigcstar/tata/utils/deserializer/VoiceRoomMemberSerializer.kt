/*
 * Turns a voice room member into a JSON object with fixed keys. Only the listed fields are
 * written, and no deserializer is provided here.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember
import java.lang.reflect.Type

class VoiceRoomMemberSerializer :
    JsonSerializer<NEVoiceRoomMember> {
    override fun serialize(
        src: NEVoiceRoomMember,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("account", src.account)
        jsonObject.addProperty("name", src.name)
        jsonObject.addProperty("role", src.role)
        jsonObject.addProperty("isAudioOn", src.isAudioOn)
        jsonObject.addProperty("isAudioBanned", src.isAudioBanned)
        jsonObject.addProperty("avatar", src.avatar)
        // Unlike the scalar fields, this one goes through the context, so Gson's adapter for its
        // runtime type decides its shape.
        jsonObject.add("initialProperties", context.serialize(src.initialProperties))
        return jsonObject
    }
}
