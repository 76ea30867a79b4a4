/*
 * Holds the keys under which DefaultUtils persists and restores its maps.
 */
@file:JvmName("DefaultUtilsKt")

package utils

const val DEFAULT_KEY_USER_BLOCK_STATUS = "userBlockStatus"

const val DEFAULT_KEY_USER_REGISTRATION_IM_INFO = "registrationImInfo"
