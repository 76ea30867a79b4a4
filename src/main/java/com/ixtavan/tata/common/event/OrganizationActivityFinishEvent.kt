/*
 * Field-less class, so an instance signals nothing beyond its own type.
 */
package com.ixtavan.tata.common.event

class OrganizationActivityFinishEvent
