/*
 * Service interface giving the main Intent and handling notification clicks.
 */
package com.ixtavan.tata.common.provider

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

interface INotificationHelperProvider : IProvider {
  fun getMainIntent(): Intent
  /**
   * sessionType is a String here, not the Int used elsewhere.
   */
  fun onNotificationClicked(context: Context, sessionId: String, sessionType: String)
}
