/*
 * Kinds of recent entry: a one-to-one chat or a team.
 */
package com.ixtavan.tata.common.data

enum class RecentType {
    P2P,
    Team
}
