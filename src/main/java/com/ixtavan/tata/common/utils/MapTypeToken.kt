/*
 * Gson type token for decoding JSON into a string-keyed map.
 */
package com.ixtavan.tata.common.utils

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String, Any?>>()
