/*
 * Settings record that Gson fills from JSON and that can be flattened into an Android Parcel. The
 * secondary constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * routes unparcelling through that constructor. aiStatus, nickName and sessionTime are mutable, so
 * a loaded instance can be edited in place.
 */
package com.ixtavan.tata.message.vision.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PersonalSetting(
        @SerializedName("aiStatus")
        var aiStatus: Int = 0,
        @SerializedName("docUrl")
        val docUrl: String = "",
        @SerializedName("modelUrl")
        val modelUrl: String = "",
        @SerializedName("modelSize")
        val modelSize: Long = 0L,
        @SerializedName("modelName")
        val modelName: String = "",
        @SerializedName("nickName")
        var nickName: String = "",
        @SerializedName("remindContent")
        val remindContent: RemindContent? = RemindContent(),
        @SerializedName("sessionTime")
        var sessionTime: Long = 0,
        @SerializedName("showAi")
        val showAi: Boolean = false,
        @SerializedName("skill")
        val skill: ArrayList<Skill>? = ArrayList()
) : Parcelable {
    /**
     * Reads in writeToParcel's order; a null string becomes empty, while a null RemindContent or
     * Skill list comes back null. Skill's companion serves as the list's Creator.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable(RemindContent::class.java.classLoader),
            parcel.readLong(),
            parcel.readByte() != 0.toByte(),
            parcel.createTypedArrayList(Skill)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(aiStatus)
        parcel.writeString(docUrl)
        parcel.writeString(modelUrl)
        parcel.writeLong(modelSize)
        parcel.writeString(modelName)
        parcel.writeString(nickName)
        parcel.writeParcelable(remindContent, flags)
        parcel.writeLong(sessionTime)
        // The Boolean travels as one byte: true writes 1, and the constructor maps any nonzero
        // byte back to true.
        parcel.writeByte(if (showAi) 1 else 0)
        parcel.writeTypedList(skill)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the outer class exposes the static CREATOR field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PersonalSetting> {
        override fun createFromParcel(parcel: Parcel): PersonalSetting {
            return PersonalSetting(parcel)
        }

        override fun newArray(size: Int): Array<PersonalSetting?> {
            return arrayOfNulls(size)
        }
    }
}
