/*
 * Event that wraps one LoginData instance for whoever receives it.
 */
package com.ixtavan.tata.common.flutter

import com.ixtavan.tata.common.user.LoginData

class AutoLoginEvent(val loginData: LoginData)
