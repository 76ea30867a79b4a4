package com.ixtavan.tata.common.event

/**
 * The audio conversion status of an AI note changed.
 */
class AINoteAudioConvertStatusEvent(val documentId: String)
