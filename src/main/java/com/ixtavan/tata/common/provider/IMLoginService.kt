/*
 * Service interface for starting IM login and clearing IM info and cache.
 */
package com.ixtavan.tata.common.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IMLoginService : IProvider {
  fun startIMLogin(activity: Context)
  fun clearIMInfo(activity: Context)
  fun clearIMCache(context: Context)
  /**
   * The listener is nullable and is where the size arrives.
   */
  fun getIMCache(context: Context, listener: IMCacheListener?)
}
