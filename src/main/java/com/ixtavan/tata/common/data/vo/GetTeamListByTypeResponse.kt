/*
 * Response wrapper whose payload is a list of ContactTeamGroupSearchDataItem entries.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class GetTeamListByTypeResponse : HttpResponse<List<ContactTeamGroupSearchDataItem>>()
