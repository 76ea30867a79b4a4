/*
 * Persisted model holding collected-emoticon info; only whole-object assignment calls save(), so
 * changing the current object's fields saves nothing.
 */
package com.netease.nim.uikit.business.session.emoji

import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.message.data.vo.CollectionEmoticonInfo

class CustomEmoticonModel : BaseModel() {

    var collectionEmoticonInfo: CollectionEmoticonInfo = CollectionEmoticonInfo()
    set(collectionEmoticonInfo) {
        field = collectionEmoticonInfo
        save()
    }
}
