package com.ixtavan.tata.library

/**
 * description : 网络状况改变回调接口
 *
 * @see NetworkChangeReceiver
 */
interface NetworkChangeListener {
    /**
     * 网络连接变化时回调
     *
     * @param isConnect 是否能正常通信
     */
    fun networkChange(isConnect: Boolean)
}
