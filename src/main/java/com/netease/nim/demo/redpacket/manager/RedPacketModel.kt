/*
 * Holds a red packet create cache and calls save() whenever the cache is replaced; changing fields
 * inside the cache does not save.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.tata.library.storage.BaseModel

class RedPacketModel: BaseModel() {
    var redPacketCreateCache = RedPacketCreateCache()
        set(value) { field = value; save() }
}
