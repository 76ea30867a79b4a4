/*
 * Hands out BaiduLocationProvider.getInstance() behind ILocationProvider, so the choice of
 * provider sits in one place.
 */
package com.ixtavan.tata.common.location

object LocationProviderHelper {
    fun getProvider(): ILocationProvider = BaiduLocationProvider.getInstance()
}
