/*
 * Ignores the intent's contents. On each broadcast it reads NetUtil.isConnected() and passes the
 * result to the listener as a single connected or disconnected flag.
 */
package com.ixtavan.tata.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtavan.tata.library.utils.NetUtil

/**
 * description : 网络状态改变BroadcastReceiver
 *
 */
class NetworkChangeReceiver(val listener: NetworkChangeListener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (NetUtil.isConnected()){
            listener.networkChange(true)
        }else{
            listener.networkChange(false)
        }
    }
}
