/*
 * Gson-mapped team extension settings. Its helper functions turn the numeric receipt and
 * onlyHostAte codes into boolean flags.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 群拓展字段
 */
class TeamExtension(@SerializedName("point") var point: TeamPoint? = null,
                    @SerializedName("receipt") val receipt: Long = 0,
                    @SerializedName("teamRobotMemberDto") val teamRobotMemberDto: TeamRobotMemberDto? = null,
                    @SerializedName("teamNumberVisible") val isTeamNumberVisible: Boolean = true,
                    @SerializedName("teamMemberVisible") val isTeamMemberVisible: Boolean = true,
                    @SerializedName("externalFlag") val externalFlag: Int = 0,
                    @SerializedName("onlyHostAte") val onlyHostAte: Int = 0) {

    /**
     * Any nonzero receipt, including a negative one, marks a custom-receipt team. The default of 0
     * gives false.
     */
    fun isCustomReceiptTeam(): Boolean = receipt != 0L

    /**
     * Only the exact value 1 enables host-only mentions. The default of 0, or any other number,
     * gives false.
     */
    fun onlyHostAte() : Boolean =  onlyHostAte == 1

    /**
     * The output includes every field except onlyHostAte.
     */
    override fun toString(): String {
        return "TeamExtension(point=$point, receipt=$receipt, teamRobotMemberDto=$teamRobotMemberDto," +
                " isTeamNumberVisible=$isTeamNumberVisible, isTeamMemberVisible=$isTeamMemberVisible," +
                " externalFlag=$externalFlag)"
    }
}
