/*
 * Sends a ping through SocketApi every 40 seconds after start and counts pings since the last
 * successful pong; once the count passes three, it asks the given client to reconnect. Pong events
 * arrive through EventBus, reset the count and compare the server timestamp with the device clock,
 * showing a toast when they differ by more than five minutes. release stops the scheduler and
 * clears the count, so start must be called again to resume pinging.
 */
package com.ixtavan.tata.common.socket

import android.widget.Toast
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showToast
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HeartBeatHelper() {
    companion object {
        private const val TAG = "HeartBeatHelper"

        const val pingIntervalMillis = 40_000L

        const val timeOffset = 300_000L//手机系统时间偏差提示
        const val tipLimit = 300_000L//提示频次限制
        const val timeOffsetTip = "当前设备系统时间不正确，请检查设备的日期时间设置"
    }

    private var executor: ScheduledExecutorService? = null

    private var lastShowTipTime = 0L
    private var pingCount = 0 // 用来保证当ping次数大于3时，需要重连网络
    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onReadPong(pong: PongResponseWrapper) {
        if (!pong.header.isSuccessful()) return
        Blog.d(TAG, "onReadPong: ")
        pingCount = 0
        val currentTimeMillis = System.currentTimeMillis()
        val timestamp = pong.response.timestamp
        if (abs(timestamp - currentTimeMillis) > timeOffset) {
            // Throttles by server time: a tip shown at server time T suppresses further tips until
            // T + 300 000 ms.
            if (timestamp - lastShowTipTime > tipLimit) {
                showToast(timeOffsetTip, Toast.LENGTH_LONG)
                lastShowTipTime = timestamp
            }
        }
    }

    fun start(webSocketClient: NewWebSocketClient) {
        Blog.d(TAG, "Heart beat start: ")
        if (executor == null) {
            executor = ScheduledThreadPoolExecutor(1)
        }
        val runnable = Runnable { sendPing(webSocketClient) }
        // The first ping goes out 2 s after start, then one every 40 s.
        executor?.scheduleAtFixedRate(runnable, 2000, pingIntervalMillis, TimeUnit.MILLISECONDS)
    }

    private fun sendPing(webSocketClient: NewWebSocketClient) {
        SocketApi.getInstance().ping()
        // If no successful pong arrives, the count reaches 4 on the ping at 122 s after start, and
        // reConnect runs.
        pingCount++
        if (pingCount > 3) {
            webSocketClient.reConnect()
        }
    }

    fun release() {
        Blog.d(TAG, "Heard beat release: ")
        executor?.shutdown()
        executor = null
        pingCount = 0
    }
}
