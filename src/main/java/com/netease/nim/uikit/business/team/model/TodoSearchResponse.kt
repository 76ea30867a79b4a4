package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.http.HttpResponse

class TodoSearchResponse: HttpResponse<TodoSearchData>()
