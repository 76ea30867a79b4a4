/*
 * Callback receiving the computed IM cache size as a Long.
 */
package com.ixtavan.tata.common.provider

interface IMCacheListener {
  fun getIMCacheSize(value: Long)
}
