/*
 * Wraps a single robot item in the shared HttpResponse envelope.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.http.HttpResponse

class TeamRobotResponse : HttpResponse<TeamRobotItem>()
