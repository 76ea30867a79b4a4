/*
 * Data for a member property update: the new properties, the member they apply to (JSON key
 * member) and the member who made the change (JSON key operatorMember).
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class MemberPropertyUpdateDetail(
    val properties: MemberProperties,
    @SerializedName("member")
    val operated: MemberInfo,
    @SerializedName("operatorMember")
    val operator: MemberInfo
)
