/*
 * Has the same name, id and visibility fields as UpdateSessionGroupRequest but no session list,
 * and every field has a default.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class UpdateSessionGroupVisibleRequest (
    /**分组名称 */
    @JvmField
    @SerializedName("name")
    val name: String = "",

    /**分组id */
    @JvmField
    @SerializedName("id")
    val id: String = "",

    /**0: 不展示，1：展示 */
    @JvmField
    @SerializedName("visible")
    val visible: Int = 0

)
