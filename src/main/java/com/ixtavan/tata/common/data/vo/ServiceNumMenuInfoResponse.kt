package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Bottom menu of a service number: outer menus, each opening its inner menus, requesting a
 * message or opening a page (resourceType 0, 1, 2); openChat shows the input switch.
 */
class ServiceNumMenuInfoResponse(
    @SerializedName("openChat")
    val isOpenChat: Boolean = false,
    @SerializedName("outMenus")
    val outMenus: List<OutMenusBean>? = null
) : HttpResponse<ServiceNumMenuInfoResponse>() {

    class OutMenusBean(
        @SerializedName("menuName")
        val menuName: String? = null,
        @SerializedName("resourceId")
        val resourceId: Long = 0,
        @SerializedName("displayOrder")
        val displayOrder: Int = 0,
        @SerializedName("resourceType")
        val resourceType: Int = 0,
        @SerializedName("resourceUrl")
        val resourceUrl: ResourceUrlBean? = null,
        @SerializedName("innerMenus")
        val innerMenus: List<InnerMenusBean>? = null
    )

    class InnerMenusBean(
        @SerializedName("menuName")
        val menuName: String? = null,
        @SerializedName("resourceId")
        val resourceId: Long = 0,
        @SerializedName("displayOrder")
        val displayOrder: Int = 0,
        @SerializedName("resourceType")
        val resourceType: Int = 0,
        @SerializedName("resourceUrl")
        val resourceUrl: ResourceUrlBean? = null
    )

    /**
     * The page a menu opens.
     */
    class ResourceUrlBean(
        @SerializedName("urlText")
        val urlText: String? = null
    )
}
