/*
 * Stored model whose sceneSelectVersion, starting at 0, calls save() on every assignment.
 */
package com.ixtavan.ei.config

import com.ixtavan.tata.library.storage.BaseModel

class VersionModel : BaseModel(){

    var sceneSelectVersion = 0
        set(value) {
            field = value
            save()
        }
}
