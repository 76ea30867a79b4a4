/*
 * Pairs each of the two contexts with the string code kept in type.
 */
package com.ixtavan.tata.common.data.vo

/**
 * type:1.会话 2.朋友圈
 */
enum class GetUrlDetailType(val type: String) {
    Message("1"), Moment("2")
}
