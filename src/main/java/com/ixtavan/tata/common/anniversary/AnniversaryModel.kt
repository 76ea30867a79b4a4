package com.ixtavan.tata.common.anniversary

import com.ixtavan.tata.library.storage.BaseModel

/**
 * 用来缓存周年庆的数据
 */
class AnniversaryModel : BaseModel() {
}
