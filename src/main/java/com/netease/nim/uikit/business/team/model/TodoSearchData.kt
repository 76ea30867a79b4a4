/*
 * Payload of a to-do participant search: a count, participant records and name strings, each
 * falling back to zero or empty when absent.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.flutter.todo.TodoParticipant
import com.google.gson.annotations.SerializedName

data class TodoSearchData(
    @SerializedName("count") val count: Int = 0,
    @SerializedName("employeeDtos") val employeeDtos: List<TodoParticipant> = emptyList(),
    @SerializedName("names") val names: List<String> = emptyList(),
)
