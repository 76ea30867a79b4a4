/*
 * Holds the draft map; assigning a new map saves it, but changing its entries in place does not.
 */
package com.ixtavan.tata.common.interact

import com.ixtavan.tata.library.storage.BaseModel

import java.util.HashMap

class InteractDraftModel : BaseModel() {

    var draftMap: HashMap<String, String> = HashMap()
        set(value) {
            field = value;
            save();
        }
}
