/*
 * Pairs a parsed receipt-detail response with its Header through the generic BaseResponseWrapper.
 */
package com.ixtavan.tata.common.socket

import team_message_receipt.TeamMessageReceiptDetailResponseDto

class TeamMessageReceiptDetailResponseDtoWrapper(header: Header, response: TeamMessageReceiptDetailResponseDto) :
    BaseResponseWrapper<TeamMessageReceiptDetailResponseDto>(header, response)
