package com.ixtavan.tata.common.event.ainote

/**
 * What happened in the AI note recycle bin.
 */
enum class RecycleBinType {
    Restore,
    Clear
}
