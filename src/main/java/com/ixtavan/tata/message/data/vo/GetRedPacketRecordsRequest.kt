/*
 * Request body that sends only a PagerBean under the key pager.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetRedPacketRecordsRequest(
    @SerializedName("pager") val pager: PagerBean
)
