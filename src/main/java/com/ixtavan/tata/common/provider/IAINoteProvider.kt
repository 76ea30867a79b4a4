/*
 * Routing service interface for AI note long text messages; document ids come back through
 * GetLongTextDocumentIdCallBack rather than as return values.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IAINoteProvider : IProvider {
  fun reEditLongTextMsg(sessionId: String, sessionType: Int, revokeDocumentId: String, callBack: GetLongTextDocumentIdCallBack)
  fun getLongTextDocumentIdOfSession(sessionId: String, sessionType: Int, callBack: GetLongTextDocumentIdCallBack)
  fun isRecording(): Boolean
  /**
   * Nullable, so callers must handle there being no current document id.
   */
  fun currentDocumentId(): String?
  fun handleInputMaxLength(sessionId: String?, sessionType: Int, inputStr: String, callBack: GetLongTextDocumentIdCallBack)
  fun showRecordingTip()
}
