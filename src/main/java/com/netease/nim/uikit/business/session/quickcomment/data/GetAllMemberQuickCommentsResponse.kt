/*
 * Response wrapper whose HttpResponse payload type is the all-member quick-comment result.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.ixtavan.tata.common.http.HttpResponse

class GetAllMemberQuickCommentsResponse : HttpResponse<GetAllMemberQuickCommentsResult>()
