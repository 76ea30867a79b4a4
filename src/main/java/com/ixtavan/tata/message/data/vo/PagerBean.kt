/*
 * Page number and page size, exposed to Java as public fields through @JvmField.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PagerBean(
//当前页页码
    @JvmField
    @SerializedName("pageNum")
    val pageNum: Int,
//每页分页个数
    @JvmField
    @SerializedName("pageSize")
    val pageSize: Int
)
