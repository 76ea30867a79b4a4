/*
 * Holds a to-do item that Gson maps from JSON and that can be passed between Android components as
 * a Parcelable. The Parcel constructor reads the four strings in the same order writeToParcel
 * writes them. Changing one order without the other would swap fields. conTitle is non-null, so a
 * null read from the parcel becomes an empty string, while icon, title and color may stay null.
 */
package com.ixtavan.tata.message.vision.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 待办
 */
data class Backlog(
    @SerializedName("conTitle") val conTitle: String = "",
    @SerializedName("icon") val icon: String? = "",
    @SerializedName("title") val title: String? = "",
    @SerializedName("color") val color: String? = "",
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conTitle)
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Kotlin exposes it as the static CREATOR field that Android requires of a
     * Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<Backlog> {
        override fun createFromParcel(parcel: Parcel): Backlog {
            return Backlog(parcel)
        }

        override fun newArray(size: Int): Array<Backlog?> {
            return arrayOfNulls(size)
        }
    }
}
