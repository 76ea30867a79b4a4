package com.ixtavan.tata.common.event

/**
 * Carries no data: the last item of a list was removed.
 */
class ShowEmptyViewEvent
