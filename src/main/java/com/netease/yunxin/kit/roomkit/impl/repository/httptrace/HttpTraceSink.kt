package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/** Writes one rendered report line. */
internal fun interface HttpTraceSink {
    /**
     * Receives each finished report as a single rendered text line.
     */
    fun write(line: String)
}
