/*
 * Typed HTTP response whose payload is ConfigData.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.HttpResponse

class ConfigResponse : HttpResponse<ConfigData>()
