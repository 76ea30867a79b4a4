/*
 * Pairs a parsed receipt-count response map with its Header via BaseResponseWrapper.
 */
package com.ixtavan.tata.common.socket

import team_message_receipt.TeamMessageReceiptResponseMap

class TeamMessageReceiptResponseMapWrapper(header: Header, response: TeamMessageReceiptResponseMap) :
    BaseResponseWrapper<TeamMessageReceiptResponseMap>(header, response)
