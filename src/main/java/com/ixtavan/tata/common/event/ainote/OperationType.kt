package com.ixtavan.tata.common.event.ainote

/**
 * What was done to an AI note.
 */
enum class OperationType {
    Update
}
