package com.ixtavan.tata.common.event.ainote

/**
 * An operation on the AI note documentId.
 */
class AINoteOperationEvent(val type: OperationType, val documentId: String)
