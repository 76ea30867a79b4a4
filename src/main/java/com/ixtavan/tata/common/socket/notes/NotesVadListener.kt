/*
 * Callbacks run on the executor thread when a transcription session opens or closes.
 */
package com.ixtavan.tata.common.socket.notes

interface NotesVadListener {
    fun onSpeechBegin()
    fun onSpeechEnd()
}
