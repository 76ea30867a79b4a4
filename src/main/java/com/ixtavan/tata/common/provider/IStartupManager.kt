/*
 * Service interface for setup after login and when the main activity is created.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IStartupManager : IProvider {
    fun initAfterLogin(accountId: String?)
    fun initWhenMainActivityCreated()
}
