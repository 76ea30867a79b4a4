/*
 * Field-less marker class; instances hold no data and compare by identity.
 */
package com.ixtavan.tata.message.vision.model

class ModelLoadFinishEvent() {
}
