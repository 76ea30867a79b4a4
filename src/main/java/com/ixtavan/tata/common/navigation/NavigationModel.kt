/*
 * Stored model of the navigation tab data, where every property setter keeps the new value and
 * then calls save, so each assignment is written at once.
 */
package com.ixtavan.tata.common.navigation

import com.ixtavan.tata.common.data.vo.LocalTabInfo
import com.ixtavan.tata.common.data.vo.TabBarImage
import com.ixtavan.tata.common.data.vo.TabBarInfo
import com.ixtavan.tata.library.storage.BaseModel

class NavigationModel : BaseModel() {

    var tabBar: List<TabBarImage> = emptyList()
        set(value) {
            field = value
            save()
        }

    var tabBarInfos: List<TabBarInfo> = emptyList()
        set(value) {
            field = value
            save()
        }

    /**
     * Changing this list in place does not call save; only reassigning the property does.
     */
    var localTabBarInfos: ArrayList<LocalTabInfo> = arrayListOf()
        set(value) {
            field = value
            save()
        }
}
