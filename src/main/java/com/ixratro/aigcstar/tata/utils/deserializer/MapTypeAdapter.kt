/*
 * Parses a JSON object into a map and expands any string value that holds JSON. Nested objects,
 * arrays and nulls stay JsonElements. Strings that parse are stored as JsonElements, and
 * everything else is stored as text. Serialization does not reverse this and just hands the map
 * back to Gson.
 */
package com.ixratro.aigcstar.tata.utils.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MapTypeAdapter : JsonDeserializer<Map<String, *>>, JsonSerializer<Map<String, *>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Map<String, *> {
        // asJsonObject throws if the input is not an object.
        val map = mutableMapOf<String, Any>()
        for ((key, value) in json.asJsonObject.entrySet()) {
            // Non-primitive values (a nested object, an array or a JSON null) are kept as
            // JsonElements, because asString throws on them.
            if (!value.isJsonPrimitive) {
                map[key] = value
                continue
            }
            // Numbers and booleans come back as text, so true becomes "true".
            val stringValue = value.asString

            // 检查字符串是否可能是JSON对象或数组
            if (stringValue.startsWith("{") || stringValue.startsWith("[")) {
                // For example, "{\"a\":1}" becomes a JsonObject, while "[oops" fails to parse and
                // is kept as the string.
                try {
                    // 尝试将字符串解析为JsonElement
                    val nestedJson = JsonParser.parseString(stringValue)
                    map[key] = nestedJson
                } catch (e: JsonParseException) {
                    // 如果解析失败，将其视为普通字符串
                    map[key] = stringValue
                }
            } else {
                // 非JSON字符串直接放入map
                map[key] = stringValue
            }
        }
        return map
    }

    override fun serialize(
        src: Map<String, *>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Nested values parsed from strings are written as JSON structures, not as strings again.
        return context.serialize(src)
    }
}
