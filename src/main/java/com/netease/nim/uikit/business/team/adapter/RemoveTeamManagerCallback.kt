/*
 * Receives the adapter position of the row whose remove button was tapped.
 */
package com.netease.nim.uikit.business.team.adapter

interface RemoveTeamManagerCallback {
    fun onRemove(position: Int)
}
