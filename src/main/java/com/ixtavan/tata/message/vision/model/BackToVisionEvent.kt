package com.ixtavan.tata.message.vision.model

/**
 * Has no fields, so only its type tells it apart.
 */
class BackToVisionEvent
