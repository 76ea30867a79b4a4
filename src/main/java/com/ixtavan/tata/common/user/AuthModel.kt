/*
 * Holds the login state, tokens, current user, remarks, decrypt keys, version report, timestamp
 * and other info, and each setter calls save() right after it assigns a value.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.data.vo.Other
import com.ixtavan.tata.common.utils.ParseUtil
import com.ixtavan.tata.library.storage.BaseModel

class AuthModel : BaseModel() {

    var privateProtocol = false
        set(value) {
            field = value
            save()
        }

    var accessToken = ""
        set(value) {
            field = value
            save()
        }

    var refreshToken = ""
        set(value) {
            field = value
            save()
        }

    /**
     * Assigning a new CurrentUserInfo saves it, but changing its var fields in place, such as
     * avatar or imToken, does not reach this setter.
     */
    var currentUserInfo = CurrentUserInfo()
        set(value) {
            field = value
            save()
        }

    /**
     * Only assigning a new map reaches the setter; putting entries into the existing HashMap does
     * not call save(), and the same holds for decryptKeys.
     */
    var remarkHashMap = HashMap<String, RemarkPersonBean>()
        set(value) {
            field = value
            save()
        }

    var decryptKeys = hashMapOf<String, String>()
        set(value) {
            field = value
            save()
        }

    var versionReport = ""
        set(value) {
            field = value
            save()
        }

    var timeStamp: Long = ParseUtil.DEFAULT_LONG_VALUE
        set(value) {
            field = value
            save()
        }

    var otherInfo: List<Other> = emptyList()
        set(value) {
            field = value
            save()
        }

}
