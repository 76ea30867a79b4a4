/*
 * Describes a pop-up window payload that Gson fills from JSON, with each property bound to its key
 * by SerializedName. Every constructor parameter has a default, so Kotlin also emits a no-argument
 * constructor, and keys missing from the JSON keep these defaults. The hand-written equals and
 * hashCode cover all ten properties, but toString leaves out closeButtonDisplay.
 */
package com.ixtavan.ei.common.http

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key entranceMode maps to the lower-case property entrancemode. closeButtonDisplay
 * defaults to 1, and the other properties default to 0 or an empty string.
 */
data class CommonPopWindow(@SerializedName("to") val `to`: Int = 0,
                           @SerializedName("route") val route: String = "",
                           @SerializedName("imgUrl") val imgUrl: String = "",
                           @SerializedName("voiceUrl") val voiceUrl: String = "",
                           @SerializedName("link") val link: String = "",
                           @SerializedName("entranceMode") val entrancemode: String = "",
                           @SerializedName("mediaUrl")  val mediaUrl: String = "",
                           @SerializedName("mediaType") val mediaType: Int = 0,
                           @SerializedName("buttonText") val buttonText: String = "",
                           @SerializedName("closeButtonDisplay") var closeButtonDisplay: Int = 1


) : Serializable {

    override fun toString(): String {
        return "CommonPopWindow(to=$to, route='$route', imgUrl='$imgUrl', voiceUrl='$voiceUrl', link='$link', entrancemode='$entrancemode', mediaUrl='$mediaUrl', mediaType='$mediaType', buttonText='$buttonText')"
    }


    /**
     * Matches only another CommonPopWindow whose ten properties are all equal, the same set that
     * hashCode uses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommonPopWindow) return false

        if (to != other.to) return false
        if (route != other.route) return false
        if (imgUrl != other.imgUrl) return false
        if (voiceUrl != other.voiceUrl) return false
        if (link != other.link) return false
        if (entrancemode != other.entrancemode) return false
        if (mediaUrl != other.mediaUrl) return false
        if (mediaType != other.mediaType) return false
        if (buttonText != other.buttonText) return false
        if (closeButtonDisplay != other.closeButtonDisplay) return false

        return true
    }

    /**
     * Folds each property's hash into result as result * 31 + next, wrapping on Int overflow.
     * Because closeButtonDisplay is a var, changing it changes the hash of an instance already
     * held in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = to.hashCode()
        result = 31 * result + route.hashCode()
        result = 31 * result + imgUrl.hashCode()
        result = 31 * result + voiceUrl.hashCode()
        result = 31 * result + link.hashCode()
        result = 31 * result + entrancemode.hashCode()
        result = 31 * result + mediaUrl.hashCode()
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + closeButtonDisplay.hashCode()
        return result
    }
}
