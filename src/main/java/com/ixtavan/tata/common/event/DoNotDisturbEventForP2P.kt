/*
 * Plain holder for an id string and a Boolean message-notify flag.
 */
package com.ixtavan.tata.common.event

class DoNotDisturbEventForP2P(val id: String, val enableMessageNotify: Boolean)
