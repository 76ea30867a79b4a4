/*
 * Holds one recorded chunk and its valid length; equality compares byte contents, not array
 * identity, which voiceList.remove relies on.
 */
package com.netease.nim.uikit.business.session.module.input

data class VoiceCache(val data: ByteArray,val length: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as VoiceCache

        if (!data.contentEquals(other.data)) return false
        if (length != other.length) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + length
        return result
    }
}
