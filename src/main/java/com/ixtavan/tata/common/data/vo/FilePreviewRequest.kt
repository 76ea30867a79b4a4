/*
 * Request body describing a file by its url, name, current format, target format and size. Each
 * read-only field is written under its own Gson key.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class FilePreviewRequest {
    @SerializedName("url")
    val url: String

    @SerializedName("fileName")
    val fileName: String

    @SerializedName("fileFormat")
    val fileFormat: String

    @SerializedName("targetFileFormat")
    val targetFileFormat: String

    @SerializedName("fileSize")
    val fileSize: Long

    /**
     * Only fileSize is optional and falls back to 0. The other four arguments must always be
     * passed.
     */
    constructor(url: String, fileName: String, fileFormat: String, targetFileFormat: String, fileSize: Long = 0) {
        this.url = url
        this.fileName = fileName
        this.fileFormat = fileFormat
        this.targetFileFormat = targetFileFormat
        this.fileSize = fileSize
    }
}
