/*
 * Gson-mapped upload target with a directory and a domain, both empty by default; toString prints
 * each value in quotes.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class UploadInfo(
    @SerializedName("dir")
    val dir: String ="",
    @SerializedName("domain")
    val domain: String= "",
) {
    override fun toString(): String {
        return "UploadInfo(dir='$dir', domain='$domain')"
    }
}
