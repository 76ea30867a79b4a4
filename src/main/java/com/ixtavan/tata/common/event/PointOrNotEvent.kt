/*
 * Bundles a Boolean flag, a team id, a Long server id and a String client id.
 */
package com.ixtavan.tata.common.event

class PointOrNotEvent(
    val pointOrNot: Boolean,
    val teamId:String,
    val pointMessageServerId: Long,
    val pointMessageClientId:String
)
