/*
 * Exposes the persisted interaction drafts, a String-to-String map, through one lazily created
 * manager; reads and writes act on the model held by BaseModelManager, and clear() asks storage to
 * drop that model.
 */
package com.ixtavan.tata.common.interact

import com.ixtavan.tata.library.storage.BaseModelManager

import java.util.HashMap

/**
 * Describe : 互动草稿保存管理类
 */
class InteractDraftManager :
    BaseModelManager<InteractDraftModel>(
    InteractDraftModel::class.java
) {

    companion object {
        @JvmStatic
        val instance: InteractDraftManager by lazy { InteractDraftManager() }
    }

    fun getDraftMap(): HashMap<String, String> {
        // Throws NullPointerException when no model is loaded.
        return (this.model as InteractDraftModel?)!!.draftMap
    }

    fun setDraftMap(draftMap: HashMap<String, String>) {
        (this.model as InteractDraftModel?)!!.draftMap = draftMap
    }

    fun clear(){
        storage.clear(InteractDraftModel::class.java)
    }

}
