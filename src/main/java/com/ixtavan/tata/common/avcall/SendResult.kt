/*
 * Payload listing the unregistered users reported after a send.
 */
package com.ixtavan.tata.common.avcall

import com.google.gson.annotations.SerializedName

class SendResult constructor(
    /**发起者未注册用户*/
    @SerializedName("unregister") val unregister: List<String>
) {
    /**
     * Prints the list inside braces, for example {[a, b]}.
     */
    override fun toString(): String =
        "{$unregister}"
}
