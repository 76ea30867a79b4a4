/*
 * Gson-mapped speech scoring settings: single-word and poem values, two-element threshold lists, a
 * target user number and nested weights, each with a default used when the JSON omits it.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class SpeechConfig(
    @SerializedName("singleWord")
    val singleWord: Double = 40.0,
    @SerializedName("weights")
    val weights: SpeechWeightConfig = SpeechWeightConfig(),
    @SerializedName("threshold")
    val threshold: List<Double> = listOf(40.0,70.0),
    @SerializedName("targetUser")
    val targetUser: Int = 13,
    @SerializedName("poemThreshold")
    val poemThreshold: List<Double> = listOf(40.0,70.0),
    @SerializedName("poemSingleWord")
    val poemSingleWord: Double = 60.0,
)
