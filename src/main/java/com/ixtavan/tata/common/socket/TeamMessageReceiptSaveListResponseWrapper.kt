/*
 * Pairs a parsed receipt save-list response with its Header through BaseResponseWrapper.
 */
package com.ixtavan.tata.common.socket

import team_message_receipt.TeamMessageReceiptSaveListResponse

class TeamMessageReceiptSaveListResponseWrapper(header: Header, response: TeamMessageReceiptSaveListResponse) :
    BaseResponseWrapper<TeamMessageReceiptSaveListResponse>(header, response)
