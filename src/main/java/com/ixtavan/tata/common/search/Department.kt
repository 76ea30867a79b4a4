/*
 * Holds a department's number, name and employee count, filled by Gson or rebuilt from a Parcel.
 * The Parcel constructor and writeToParcel must keep the same field order, and CREATOR rebuilds
 * instances through that constructor. Equality rests on number alone.
 */
package com.ixtavan.tata.common.search

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Department : ModelType, Parcelable {
    /**
     * 部门编号
     */
    @SerializedName("number")
    val number: String

    @SerializedName("name")
    val name: String

    @SerializedName("employeeCount")
    val employeeCount: Int

    /**
     * Reads in write order: number, name, then employeeCount; a null string comes back as an empty
     * string.
     */
    constructor(`in`: Parcel) {
        number = `in`.readString() ?: ""
        name = `in`.readString() ?: ""
        employeeCount = `in`.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number)
        dest.writeString(name)
        dest.writeInt(employeeCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Department(number='$number', name='$name', employeeCount=$employeeCount)"
    }

    constructor(number: String, name: String, employeeCount: Int) : super() {
        this.number = number
        this.name = name
        this.employeeCount = employeeCount
    }

    /**
     * Two departments with the same number are equal even if name or employeeCount differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        val that = other as Department?
        if (number != that!!.number) {
            return false
        }
        return true
    }

    /**
     * Hashes only number, matching equals.
     */
    override fun hashCode(): Int {
        return number.hashCode()
    }

    override val modelType: Int get() {
        return ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION
    }

    /**
     * newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Department> {
        override fun createFromParcel(parcel: Parcel): Department {
            return Department(parcel)
        }

        override fun newArray(size: Int): Array<Department?> {
            return arrayOfNulls(size)
        }
    }

}
