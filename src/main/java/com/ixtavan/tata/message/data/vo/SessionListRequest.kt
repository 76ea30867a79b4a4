/*
 * Request body carrying IM account codes under the JSON key imCodeList.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionListRequest(@SerializedName("imCodeList") val imCodeList: List<String>)
