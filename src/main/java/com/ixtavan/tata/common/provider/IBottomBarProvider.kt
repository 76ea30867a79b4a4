/*
 * Service interface that reports the name of the current bottom tab.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IBottomBarProvider : IProvider {
    fun getCurrentTabName(): String
}
