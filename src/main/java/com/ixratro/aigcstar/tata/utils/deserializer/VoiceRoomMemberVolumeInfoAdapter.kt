/*
 * Gson serializer that turns a voice-room member's volume report into a flat JSON object holding
 * only the two fields the script side reads.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomMemberVolumeInfo
import java.lang.reflect.Type

/**
 * A member's volume report as JS reads it: {userUuid, volume}.
 */
class VoiceRoomMemberVolumeInfoAdapter : JsonSerializer<VoiceRoomMemberVolumeInfo> {
    override fun serialize(
        src: VoiceRoomMemberVolumeInfo,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsonObject = JsonObject()
        // Keys must match what the page reads; other fields of the model are not written.
        jsonObject.addProperty("userUuid", src.userUuid)
        jsonObject.addProperty("volume", src.volume)
        return jsonObject
    }
}
