/*
 * Maps session categories to string type codes; note that TEAM is "0".
 */
package com.ixtavan.tata.message.data.vo

enum class SessionAllTypeEnum(val type: String) {
    PERSON("1"),
    SYSTEM("6"),
    SERVICE("4"),
    TEAM("0")
}
