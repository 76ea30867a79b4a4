/*
 * Request body carrying one required domain string, which Gson writes under the key "domain".
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class EmployeeGetImCodeByDomainRequest(
    @SerializedName("domain")
    val domain: String
)
