/*
 * Gson body for quick upload. Name and MD5 default to empty strings, and the URL defaults to null.
 */
package com.netease.nim.demo.file.browser

import com.google.gson.annotations.SerializedName

class FileInfo(@SerializedName("fileName") val fileName: String = "",
               @SerializedName("fileMd5") val fileMd5: String = "",
               @SerializedName("fileUrl") val fileUrl: String? = null)
