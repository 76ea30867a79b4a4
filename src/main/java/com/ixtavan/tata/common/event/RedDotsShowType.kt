/*
 * Two-value enum choosing between fetching new red-dot data and showing already fetched data.
 */
package com.ixtavan.tata.common.event

enum class RedDotsShowType{
    GetRedDots,  // 拉新红点数据
    ShowRedDots // 展示已拉取的红点数据
}
