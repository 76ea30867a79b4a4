/*
 * Declares an ARouter provider contract that returns a message string.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface WorkspaceService : IProvider {
    fun getMessage(): String
}
