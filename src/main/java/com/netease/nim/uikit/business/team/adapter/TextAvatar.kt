/*
 * Holds an avatar's colour and whether it is selected.
 */
package com.netease.nim.uikit.business.team.adapter

data class TextAvatar(

    var color: Int = 0,
    var selected: Boolean = false
)
