/*
 * Wraps one IMMessage reference, the only data it carries.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.IMMessage

class RefreshSingleMessage(val message: IMMessage)
