/*
 * Reports one progress update for a file, as bytes transferred out of the total, to whichever
 * listener it is invoked with.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener

internal class FileTransferProgressNotifier(
  private val filePath: String,
  private val transferred: Long,
  private val total: Long
) : (NEFileTransferListener) -> Unit{
  override fun invoke(listener: NEFileTransferListener) {
    listener.onFileTransferProgress(filePath, transferred, total)
  }
}
