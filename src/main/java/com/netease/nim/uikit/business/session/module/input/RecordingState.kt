/*
 * States of a voice recording: idle, recording, paused and stopping.
 */
package com.netease.nim.uikit.business.session.module.input

 enum class RecordingState { IDLE, RECORDING, PAUSED, STOPPING }
