/*
 * Request body holding only a serviceNumber Long, which defaults to 0 when omitted.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class FollowServiceStateRequest(@SerializedName("serviceNumber") val serviceNumber:Long = 0)
