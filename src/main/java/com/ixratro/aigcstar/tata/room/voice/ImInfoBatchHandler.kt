/*
 * Wraps the params' "yxUserId" in a one-element list and passes it to TaTaRNUtils.imInfoBatch.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixratro.aigcstar.tata.utils.cast

object ImInfoBatchHandler : ((Map<String, Any?>) -> Unit) {
    override fun invoke(it: Map<String, Any?>) {
        TaTaRNUtils.imInfoBatch(listOf(it["yxUserId"].cast<String>()))
    }
}
