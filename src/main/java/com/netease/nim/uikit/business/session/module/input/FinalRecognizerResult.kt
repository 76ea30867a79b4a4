/*
 * Carries recognized text and a flag marking the last result; AudioManager receives it through
 * EventBus.
 */
package com.netease.nim.uikit.business.session.module.input

class FinalRecognizerResult(val isLast: Boolean, val finalText: String)
