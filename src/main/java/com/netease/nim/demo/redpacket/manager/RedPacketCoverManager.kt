/*
 * Keeps two chosen red packet covers, one for the exclusive type and one shared by every other
 * type, and routes reads and writes by the red packet type ID. Both covers live in the
 * RedPacketCoverModel held by the base manager, so writes go through that model's saving setters.
 * One lazily created instance serves all callers.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.library.storage.BaseModelManager
import com.netease.nim.demo.redpacket.RedPacketTypeEnum

class RedPacketCoverManager : BaseModelManager<RedPacketCoverModel>(RedPacketCoverModel::class.java) {

    private var currentCover: RedPacketCover?
        get() = model.currentCover
        set(value) {
            model.currentCover = value
        }

    private var currentExclusiveCover: RedPacketCover?
        get() = model.exclusiveCover
        set(value) {
            model.exclusiveCover = value
        }

    fun getCurrentCover(redPacketType: Int): RedPacketCover? {
        // Any type ID other than the exclusive one, including 0 or an unknown value, gets the
        // shared cover.
        return if (redPacketType == RedPacketTypeEnum.EXCLUSIVE.ID) currentExclusiveCover else currentCover
    }

    fun setCurrentCover(cover: RedPacketCover?, redPacketType: Int) {
        if (redPacketType == RedPacketTypeEnum.EXCLUSIVE.ID) {
            currentExclusiveCover = cover
        } else {
            currentCover = cover
        }
    }

    companion object {
        @JvmStatic
        val instance: RedPacketCoverManager by lazy { RedPacketCoverManager() }
    }
}
