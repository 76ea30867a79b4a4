package com.ixtavan.tata.library.base

/**
 * description : 资源 接口
 *
 */
interface IResourcesCustom {
    /**
     * 是否开启自带的字体响应大小的功能
     */
    fun isUseCustomFontZoom(): Boolean
}
