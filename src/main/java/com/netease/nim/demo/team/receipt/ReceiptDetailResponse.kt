/*
 * Gives the shared HttpResponse wrapper a concrete ReceiptDetail payload type.
 */
package com.netease.nim.demo.team.receipt

import com.ixtavan.tata.common.http.HttpResponse

class ReceiptDetailResponse  : HttpResponse<ReceiptDetail>()
