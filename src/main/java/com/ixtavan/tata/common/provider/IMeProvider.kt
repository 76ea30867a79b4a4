/*
 * Service interface giving the profile's simple name, which may be null.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IMeProvider : IProvider {
    fun getProfileSimpleName(): String?
}
