package com.ixtavan.tata.common.event

/**
 * Whether each session (keyed by yxUserId) has a new question to deal with.
 */
class SessionQuestionStatusResponseEvent(val questionMap: Map<String, Boolean>)
