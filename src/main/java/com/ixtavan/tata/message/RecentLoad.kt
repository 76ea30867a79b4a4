/*
 * Immutable pair of a Boolean flag and an optional RecentContact.
 */
package com.ixtavan.tata.message

import com.netease.nimlib.sdk.msg.model.RecentContact

data class RecentLoad(val haseMore: Boolean, val last: RecentContact?)
