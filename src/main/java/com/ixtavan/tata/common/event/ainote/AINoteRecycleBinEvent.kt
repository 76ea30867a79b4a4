package com.ixtavan.tata.common.event.ainote

/**
 * The AI note recycle bin changed; from names the poster.
 */
class AINoteRecycleBinEvent(val type: RecycleBinType, val from: String)
