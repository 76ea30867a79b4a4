/*
 * Reply to ReactiveCardApi.query, carrying a list of CardStatus.
 */
package com.netease.nim.demo.session.extension.reactive

import com.ixtavan.tata.common.http.HttpResponse

class QueryResponse : HttpResponse<List<CardStatus>>()
