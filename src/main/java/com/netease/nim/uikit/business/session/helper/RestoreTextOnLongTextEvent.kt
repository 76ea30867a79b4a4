/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.netease.nim.uikit.business.session.helper

class RestoreTextOnLongTextEvent
