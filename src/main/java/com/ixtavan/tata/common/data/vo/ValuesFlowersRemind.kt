/*
 * Holds a reminder payload that Gson maps from JSON using the serialized names, and lets it pass
 * between Android components as a Parcelable. The parcel constructor rebuilds an instance by
 * reading fields in the same order that writeToParcel writes them.
 */
package com.ixtavan.tata.common.data.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValuesFlowersRemind(
    @SerializedName("recordIdList")
    val recordIdList: List<Long> = listOf(),
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("appPicture")
    val appPicture: String = "",
    @SerializedName("sender")
    val sender: String = ""
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly: the id array first, then subject, picture,
     * appPicture and sender. A null array or string falls back to an empty value.
     */
    constructor(parcel: Parcel) : this(
        parcel.createLongArray()?.toList() ?: listOf(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLongArray(this.recordIdList.toLongArray())
        parcel.writeString(this.subject)
        parcel.writeString(this.picture)
        parcel.writeString(this.appPicture)
        parcel.writeString(this.sender)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this companion by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ValuesFlowersRemind> {
        override fun createFromParcel(parcel: Parcel): ValuesFlowersRemind {
            return ValuesFlowersRemind(parcel)
        }

        override fun newArray(size: Int): Array<ValuesFlowersRemind?> {
            return arrayOfNulls(size)
        }
    }
}
