/*
 * Holds remote settings that Gson parses into one object, with the nested upload settings kept in
 * their own type; each field's default applies when its key is missing.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class Config(
        @SerializedName("logReportFlag")
        val logReportFlag: Int = 0,
        @SerializedName("logReportVersion")
        val logReportVersion: Long = 0,
        @SerializedName("pairedReading")
        val pairedReading: Int = 0,
        @SerializedName("logCacheDays")
        val logCacheDays: Int = 0,
        @SerializedName("uploadInfo")
        val uploadInfo: UploadInfo = UploadInfo()
)
