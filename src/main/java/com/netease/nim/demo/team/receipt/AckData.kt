/*
 * Pairs an acknowledged count with a total count, both zero by default.
 */
package com.netease.nim.demo.team.receipt

class AckData(
    val ack: Int = 0,
    val total: Int = 0
)
