/*
 * Has no fields; subscribers match it by its type alone.
 */
package com.ixtavan.tata.common.event

class ChangeThemeStyleEvent
