/*
 * Binds the HTTP response wrapper to a list of SessionMemberBean.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.tata.common.http.HttpResponse

class GetSessionMemberResponse : HttpResponse<MutableList<SessionMemberBean>>()
