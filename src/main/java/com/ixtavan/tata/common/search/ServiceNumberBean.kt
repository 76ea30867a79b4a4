/*
 * Holds a service account found by search, parsed by Gson from its SerializedName keys. It reports
 * view type ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * This is a plain class, not a data class, and it does not override equals, so two parsed beans
 * with identical fields are still unequal.
 */
class ServiceNumberBean(
        @SerializedName("serviceImCode") val serviceImCode: String = "",
        @SerializedName("serviceNumber") val serviceNumber : String = "",
        @SerializedName("avatar") val avatar : String = "",
        @SerializedName("serviceName") val serviceName : String = "",
        @SerializedName("updateTime") val updateTime : String = "",
        @SerializedName("searchFieldIndex") val searchFieldIndex : Int = -1
):Serializable,SearchType{
        /**
         * The text is labelled ServiceResultDto and leaves out serviceImCode.
         */
        override fun toString(): String {
                return "ServiceResultDto(serviceNumber='$serviceNumber', avatar='$avatar', serviceName='$serviceName', updateTime='$updateTime', searchFieldIndex=$searchFieldIndex)"
        }

        /**
         * Resolves to 7, which selects the service-number row layout.
         */
        override val searchType: Int
                get() = SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER
}
