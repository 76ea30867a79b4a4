/*
 * Carries no data; being a non-data class, instances compare by identity.
 */
package com.ixtavan.tata.common.event

class LogUploadEvent
