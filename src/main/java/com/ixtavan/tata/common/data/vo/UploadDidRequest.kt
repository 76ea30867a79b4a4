/*
 * Request body pairing a uuid with a did for upload.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The uuid property is sent under the JSON key habo_uuid, not uuid.
 */
class UploadDidRequest(
    @SerializedName("habo_uuid")
    val uuid:String,
    @SerializedName("did")
    val did:String
)
