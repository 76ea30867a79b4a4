/*
 * Describes a long-text document's id, notes URL, title and two content forms, read from the
 * same-named JSON keys and Serializable as a whole.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LongTextAttachmentData(
    @SerializedName(value = "documentId")
    val documentId: String = "",
    @SerializedName(value = "handyNotesUrl")
    val handyNotesUrl: String = "",
    @SerializedName(value = "title")
    val title: String = "",
    @SerializedName(value = "quillContents")
    val quillContents: String = "",
    @SerializedName(value = "mdText")
    val mdText: String = ""
) : Serializable {
    /**
     * Trims surrounding whitespace, so "  Plan " becomes "Plan".
     */
    fun getTitleFormat(): String {
        return title.trim()
    }
}
