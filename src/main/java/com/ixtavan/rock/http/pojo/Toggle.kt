package com.ixtavan.rock.http.pojo

/**
 * One feature toggle as the backend answers it: whether it is on for this user and its parameters.
 */
class Toggle(val name: String, val isAllow: Boolean, val params: Map<String, String>?)
