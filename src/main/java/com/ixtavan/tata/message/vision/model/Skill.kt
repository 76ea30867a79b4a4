/*
 * Describes one skill entry (description, icon, name, command text, URL and an integer result),
 * mapped from JSON by SerializedName keys and sent between Android components as a Parcelable.
 * Every field is non-null. Writing and reading follow one fixed order: five strings, then
 * skillResult. The CREATOR companion rebuilds instances through the parcel constructor.
 */
package com.ixtavan.tata.message.vision.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Skill(
    @SerializedName("skillDesc")
    val skillDesc: String = "",
    @SerializedName("skillIcon")
    val skillIcon: String = "",
    @SerializedName("skillName")
    val skillName: String = "",
    @SerializedName("commandText")
    val commandText: String = "",
    @SerializedName("skillUrl")
    val skillUrl: String = "",
    @SerializedName("skillResult")
    val skillResult: Int = 1//默认为1
):Parcelable{
    /**
     * A string read back as null becomes "" here, which keeps the non-null fields valid. readInt
     * comes last because writeToParcel writes skillResult after the five strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skillDesc)
        parcel.writeString(skillIcon)
        parcel.writeString(skillName)
        parcel.writeString(commandText)
        parcel.writeString(skillUrl)
        // The default of 1 carries through a round trip like any other value.
        parcel.writeInt(skillResult)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Skill> {
        override fun createFromParcel(parcel: Parcel): Skill {
            return Skill(parcel)
        }

        override fun newArray(size: Int): Array<Skill?> {
            return arrayOfNulls(size)
        }
    }
}
