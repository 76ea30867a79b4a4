/*
 * Gson model holding an imCode with no default, so direct construction must supply it.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class EmployeeGetImCodeByDomainData(
        @SerializedName("imCode")
        val imCode: String
)
