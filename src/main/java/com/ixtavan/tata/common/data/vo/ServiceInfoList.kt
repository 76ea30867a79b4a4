/*
 * Wraps ServiceInfo entries under the JSON key serviceInfoList, empty when absent.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class ServiceInfoList(
    @SerializedName("serviceInfoList")
    val serviceInfoList: List<ServiceInfo> = ArrayList()
)
