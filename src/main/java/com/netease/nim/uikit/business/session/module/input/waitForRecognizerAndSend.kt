/*
 * Polls every 100 ms until a final recognizer result arrives, then dismisses the prompt on the
 * main thread and sends the audio file.
 */
package com.netease.nim.uikit.business.session.module.input

import com.ixtavan.tata.common.utils.PromptDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun VoiceDialogFragment.waitForRecognizerAndSend(promptDialog: PromptDialog, audioFile: File, duration: Int) {
    // 最多等待 2 秒，直到拿到最终识别结果
    var waitTime = 0
    // Stops after 20 polls (2000 ms of delays), so the file is sent even if no final result came.
    while ((recognizerResult == null || !recognizerResult!!.isLast) && waitTime < 2000) {
        delay(100)
        waitTime += 100
    }
    withContext(Dispatchers.Main) {
        promptDialog.dismiss()
        listener?.onSendVoiceFileMsg(audioFile, duration)
    }
}
