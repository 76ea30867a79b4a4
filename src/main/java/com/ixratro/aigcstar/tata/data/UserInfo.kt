/*
 * Holds nullable user identifiers, an IM token and a service category.
 */
package com.ixratro.aigcstar.tata.data

data class UserInfo(
    val userId: String?,
    val yxUserId : String?,
    val imToken  : String?,
    val serviceCategory : Int?
)
