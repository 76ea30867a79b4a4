/*
 * Immutable holder of a single GIF URL string with no other state.
 */
package com.ixtavan.tata.message.vision.model

class DanceEvent (val gifUrl: String)
