package com.ixtavan.tata.common.event

/**
 * The quick comments of one message changed: uuid of the message, data the JSON list of its comments.
 */
class QuickCommentAddOrDelEvent(val uuid: String, val data: String)
