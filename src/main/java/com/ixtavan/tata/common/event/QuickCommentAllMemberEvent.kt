/*
 * Wraps a single NIM IMMessage reference as its only field.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.IMMessage

class QuickCommentAllMemberEvent(val message:IMMessage)
