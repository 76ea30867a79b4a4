/*
 * Request body holding one status value. waitingForApprovice names the status 5.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ApproveInfoRequest(
        @SerializedName("status")
        val status: Int
){
    companion object{
        const val waitingForApprovice= 5

    }
}
