/*
 * Wraps a single Int follow value whose default is -1 when built without arguments.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class Follow(@SerializedName("follow") val follow:Int = -1)
