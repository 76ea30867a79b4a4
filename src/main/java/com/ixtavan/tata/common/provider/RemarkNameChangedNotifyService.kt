/*
 * Routing service interface; implementers receive the affected imCode.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 同事或者客户备注名修改后的通知事件
 */
interface RemarkNameChangedNotifyService : IProvider {

    fun remarkNameChanged(imCode: String)
}
