/*
 * Persisted state for LaunchPageManager. Each property setter calls save(), so only whole
 * assignments are written, not changes to fields inside them.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.data.vo.LaunchPageListData
import com.ixtavan.tata.common.data.vo.LaunchPageRecord
import com.ixtavan.tata.library.storage.BaseModel

/**
 * 程序储存的模型
 */
class LaunchPageModel: BaseModel() {
    var launchPageListData: LaunchPageListData = LaunchPageListData()
    set(value) {
        field = value
        save()
    }

    var launchPageRecord: LaunchPageRecord = LaunchPageRecord()
    set(value) {
        field = value
        save()
    }
}
