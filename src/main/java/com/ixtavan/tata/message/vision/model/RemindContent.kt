/*
 * Holds a greeting text, image, title and a list of Backlog items, mapped from JSON through the
 * SerializedName keys and passed between Android components as a Parcelable. The parcel
 * constructor must read fields in the exact order writeToParcel writes them: backlogs, greetings,
 * image, then title.
 */
package com.ixtavan.tata.message.vision.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 问候语和待办消息
 */
data class RemindContent(
    @SerializedName("backlogs")
    val backlogs: ArrayList<Backlog>? = arrayListOf(),
    @SerializedName("greetings")
    val greetings: String? = "",
    @SerializedName("image")
    val image: String? = "",
    @SerializedName("title")
    val title: String? = "",
):Parcelable{
    /**
     * Values are read back unchanged, so a null list or string that was written comes back null
     * rather than taking the declared defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Backlog.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Backlog.CREATOR in the parcel constructor must read what this call writes for each item.
        parcel.writeTypedList(backlogs)
        parcel.writeString(greetings)
        parcel.writeString(image)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemindContent> {
        override fun createFromParcel(parcel: Parcel): RemindContent {
            return RemindContent(parcel)
        }

        override fun newArray(size: Int): Array<RemindContent?> {
            return arrayOfNulls(size)
        }
    }
}
