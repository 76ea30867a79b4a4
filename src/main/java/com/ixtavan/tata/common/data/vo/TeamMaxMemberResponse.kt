/*
 * Binds the generic HttpResponse wrapper to a TeamMaxMemberResponseData payload.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class TeamMaxMemberResponse:HttpResponse<TeamMaxMemberResponseData>()
