/*
 * Pairs permission room properties with permission room actions in one immutable value.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomPermissions(
    val properties : PermissionsRoomProperties,
    val actions : PermissionsRoomActions,
)
