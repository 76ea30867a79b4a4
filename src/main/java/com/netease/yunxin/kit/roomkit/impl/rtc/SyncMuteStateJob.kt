/*
 * Runs a mute-state sync request again and again until it succeeds or returns code 1501, then
 * reports that final result to the optional interval event. The type string only labels the log
 * lines.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.reportWithResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.waitUntilNetworkAvailable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Retries the sync until the server accepts it or the job is cancelled.
internal suspend fun CoroutineScope.syncMuteStateJob(
    block: suspend CoroutineScope.() -> NEResult<Unit>, event: IntervalEvent?, type: String
) {
    // The first attempt runs at once, and each later one waits 15 seconds first. For example,
    // attempt i=3 starts after three delays plus any time spent waiting for the network.
    for (i in 0..Long.MAX_VALUE) {
        if (i > 0) {
            delay(15000L)
        }
        waitUntilNetworkAvailable()
        val result = try {
            block()
        } catch (e: CancellationException) {
            event?.reportWithResult(-1, "cancelled")
            RoomLog.i("RtcControllerImpl", "sync $type mute state job cancelled")
            throw e
        } catch (_: Throwable) {
            // try again in the next loop
            continue
        }
        RoomLog.i(
            "RtcControllerImpl",
            "sync $type mute state result: index=$i, result=${result.toShortString()}"
        )
        // Any other failure code leads to another attempt, and there is no upper bound on the
        // number of attempts.
        if (result.isSuccess || result.code == 1501) {
            event?.reportWithResult(result)
            break
        } else {
            continue
        }
    }
}
