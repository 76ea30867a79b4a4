/*
 * Holds an emoticon type number, defaulting to 0, serialized by Gson under the key emoticonType.
 */
package com.netease.nim.uikit.business.session.emoji

import com.google.gson.annotations.SerializedName

class EmoticonItem {
    @JvmOverloads
    constructor(emoticonType: Int = 0) {
        this.emoticonType = emoticonType
    }

    @SerializedName("emoticonType")
    var emoticonType: Int = 0

}
