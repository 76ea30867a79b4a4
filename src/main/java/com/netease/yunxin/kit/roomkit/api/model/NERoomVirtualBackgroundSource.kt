/*
 * Describes one virtual background choice: a source type, a colour, a source string and a blur
 * degree. Only code inside the module can create it, but any caller can change the fields
 * afterwards. Nested constant groups list the allowed source-type and blur values.
 */
package com.netease.yunxin.kit.roomkit.api.model

class NERoomVirtualBackgroundSource internal constructor(
    backgroundSourceType: Int,
    color: Int,
    source: String,
    blurDegree: Int
) {
    var backgroundSourceType = 0
    var color = 0
    var source: String
    var blurDegree = 0

    /**
     * The zero values given to the Int fields are replaced here by the constructor arguments.
     * Nothing checks the values against the constants below.
     */
    init {
        this.backgroundSourceType = backgroundSourceType
        this.color = color
        this.source = source
        this.blurDegree = blurDegree
    }

    object BlurDegree {
        const val BLUR_DEGREE_LOW = 1
        const val BLUR_DEGREE_MEDIUM = 2
        const val BLUR_DEGREE_HIGH = 3
    }

    object BackgroundSourceType {
        const val BACKGROUND_COLOR = 1
        const val BACKGROUND_IMG = 2
        const val BACKGROUND_BLUR = 3
    }

    /**
     * The colour prints as unpadded hex, so 255 shows as 0xff and -1 as 0xffffffff.
     */
    override fun toString(): String {
        return "NERoomVirtualBackgroundSource{" +
            "backgroundSourceType=" + backgroundSourceType +
            ", color=0x" + Integer.toHexString(color) +
            ", source='" + source + '\'' +
            ", blur_degree=" + blurDegree +
            '}'
    }
}
