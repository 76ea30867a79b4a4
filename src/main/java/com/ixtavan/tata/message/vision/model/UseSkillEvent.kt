/*
 * Holds one read-only command string and no other state.
 */
package com.ixtavan.tata.message.vision.model

class UseSkillEvent(val command: String)
