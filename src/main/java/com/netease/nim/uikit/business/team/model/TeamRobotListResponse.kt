/*
 * Wraps a list of robot list items in the shared HttpResponse envelope.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.http.HttpResponse

class TeamRobotListResponse : HttpResponse<List<TeamRobotListItem>>()
