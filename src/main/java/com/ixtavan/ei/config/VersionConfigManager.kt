/*
 * Lazily created singleton over a VersionModel kept by BaseModelManager, exposing its scene-select
 * version.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModelManager

class VersionConfigManager : BaseModelManager<VersionModel>(VersionModel::class.java) {

    companion object {
        @JvmStatic
        val instance: VersionConfigManager by lazy {
            VersionConfigManager()
        }
    }

    /**
     * Starts from the model's value when the manager is built; each assignment writes through to
     * the model, whose setter saves.
     */
    var sceneselect = model.sceneSelectVersion
        set(value){
            field = value
            model.sceneSelectVersion = value
        }

}
