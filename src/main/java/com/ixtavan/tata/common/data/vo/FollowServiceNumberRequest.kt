/*
 * Request body pairing a serviceNumber Long with an opType Int, both defaulting to 0.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class FollowServiceNumberRequest(@SerializedName("serviceNumber") val serviceNumber:Long = 0,@SerializedName("opType") val opType:Int = 0)
