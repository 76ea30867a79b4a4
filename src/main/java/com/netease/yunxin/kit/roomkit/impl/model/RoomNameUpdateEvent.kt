/*
 * Models a room name change event as a sequenced room event, with Gson filling detail from the
 * JSON "data" field.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomNameUpdateEvent(
    override val appKey : String?,
    override val sequence: Int,
    override val snapshot: String?,
    override val roomUuid: String,
    override val cmd: Int,
    @SerializedName("data")
    val detail : RoomNameUpdateDetail
) : SequenceRoomEvent {

    /**
     * Has no backing field, so it reads detail.operator again on each access.
     */
    val operatorUuid: String
        get() = detail.operator.userUuid

}
