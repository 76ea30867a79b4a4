/*
 * Holds the shared and exclusive covers; each setter calls save() right after assigning, so any
 * change, null included, is saved without a separate call.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.library.storage.BaseModel

class RedPacketCoverModel : BaseModel() {
    var currentCover: RedPacketCover? = null
        set(value) {
            field = value
            save()
        }

    var exclusiveCover: RedPacketCover? = null
        set(value) {
            field = value
            save()
        }
}
