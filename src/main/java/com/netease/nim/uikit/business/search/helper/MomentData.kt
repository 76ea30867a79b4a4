/*
 * Mutable holder for a moment's display text and avatar, both defaulting to empty strings.
 */
package com.netease.nim.uikit.business.search.helper

class MomentData(
    var content: String = "",
    var avatar: String = "",
)
