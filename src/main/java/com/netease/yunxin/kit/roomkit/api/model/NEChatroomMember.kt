/*
 * A chat room member; equality compares uuid, name and avatar.
 */
package com.netease.yunxin.kit.roomkit.api.model

data class NEChatroomMember(val userUuid: String, val userName: String?, val avatar: String?)
