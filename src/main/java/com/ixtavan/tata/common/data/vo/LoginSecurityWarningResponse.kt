/*
 * Fixes HttpResponse's payload type to LoginSecurityWarning for this response.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class LoginSecurityWarningResponse: HttpResponse<LoginSecurityWarning>()
