/*
 * Starts and stops PersistentService as a foreground service. It runs the work on the main looper
 * and keeps a process-wide running flag and the last start time. A start that comes within 1000 ms
 * of the previous one is reported as success without sending a new intent. Otherwise onSuccess
 * fires 200 ms after startForegroundService. Stopping waits 1000 ms and then always calls
 * onComplete, and all callbacks run on the main thread.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.Context
import android.content.Intent

object ServiceManager {
    private var isServiceRunning = false
    private var serviceStartTime = 0L
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())

    fun startPersistentService(
        context: Context, 
        title: String, 
        body: String, 
        activityName: String?, 
        duration: Int,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val currentTimeMillis = System.currentTimeMillis()
        // Check if service started too recently
        if (currentTimeMillis - serviceStartTime < 1000) {
            onSuccess()
            return
        }
        
        try {
            // The flag is set before posting, so a stop request made during the post delay still
            // proceeds.
            isServiceRunning = true
            serviceStartTime = currentTimeMillis
            
            val intent = Intent(context, PersistentService::class.java).apply {
                putExtra("title", title)
                putExtra("body", body)
                putExtra("activityName", activityName)
                putExtra("duration", duration)
            }
            
            handler.post {
                try {
                    context.startForegroundService(intent)
                    handler.postDelayed({ onSuccess() }, 200)
                } catch (e: Exception) {
                    // This catch handles failures inside the posted block, which the outer try
                    // cannot see.
                    isServiceRunning = false
                    io.sentry.Sentry.captureException(e)
                    onError("Failed to start service: ${e.message}")
                }
            }
        } catch (e: Exception) {
            isServiceRunning = false
            io.sentry.Sentry.captureException(e)
            onError("Service start error: ${e.message}")
        }
    }
    
    fun stopPersistentService(context: Context, onComplete: () -> Unit = {}) {
        // When nothing is marked as running, the call completes immediately and no stop intent is
        // sent.
        if (!isServiceRunning) {
            onComplete()
            return
        }
        
        handler.postDelayed({
            try {
                val stopIntent = Intent(context, PersistentService::class.java)
                context.stopService(stopIntent)
                isServiceRunning = false
                onComplete()
            } catch (e: Exception) {
                io.sentry.Sentry.captureException(e)
                isServiceRunning = false
                // The flag is cleared and onComplete is called even if stopService throws.
                onComplete()
            }
        }, 1000)
    }
    
    fun isServiceRunning() = isServiceRunning
    
    fun resetServiceState() {
        isServiceRunning = false
        // Zeroing the time means the next start is never throttled.
        serviceStartTime = 0L
    }
}
