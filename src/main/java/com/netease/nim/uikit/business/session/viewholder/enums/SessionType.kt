/*
 * Call session kinds, each paired with an integer type code.
 */
package com.netease.nim.uikit.business.session.viewholder.enums

enum class SessionType(val type: Int) {
    AudioSession(1), VideoSession(2)
}
