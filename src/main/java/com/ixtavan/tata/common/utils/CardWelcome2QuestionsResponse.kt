/*
 * Gson-mapped holders for a titled list of questions, each carrying content, a consult type with
 * its description and url, and a config id; both are Serializable so they can be stored in Intent
 * extras or Bundles.
 */
package com.ixtavan.tata.common.utils

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CardWelcome2QuestionsResponse {

    data class QuestionsResponse(
        @SerializedName("questions") val questions: List<Question>,
        @SerializedName("title") val title: String,
        val account: String = ""
    ) : Serializable

    data class Question(
        @SerializedName("content") val content: String,
        @SerializedName("consultType") val consultType: Int,
        @SerializedName("consultTypeDescription") val consultTypeDescription: String,
        @SerializedName("questionConfigId") val questionConfigId: Int,
        @SerializedName("consultTypeUrl") val consultTypeUrl: String
    ) : Serializable

}
