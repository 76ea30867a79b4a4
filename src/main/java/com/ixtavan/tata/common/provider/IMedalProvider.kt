/*
 * Service interface receiving a nullable list of integer medal ids.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IMedalProvider : IProvider {
    fun setMedalEject(idList: List<Int>?)
}
