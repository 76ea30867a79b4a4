package com.ixtavan.tata.common.medal

/**
 * 个人信息模块的奖杯类型
 */
const val TYPE_PERSONAL_INFO = 0
/**
 * 通用的奖杯类型（直径：18dp）
 */
const val TYPE_TYPE_COMMON_18 = 2
/**
 * 通用的奖杯类型（直径：16dp）
 */
const val TYPE_TYPE_COMMON_16 = 1
