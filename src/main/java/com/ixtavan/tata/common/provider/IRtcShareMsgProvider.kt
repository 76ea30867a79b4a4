/*
 * Service interface for sharing a meeting message to an IM user shown by a remark name.
 */
package com.ixtavan.tata.common.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IRtcShareMsgProvider : IProvider {
    fun shareMeetingMessage(
        context: Context,
        pmi: Int,
        msg: String,
        imCode: String,
        remarkName: String
    )
}
