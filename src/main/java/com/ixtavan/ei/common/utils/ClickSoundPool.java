/*
 * Lazily created, process-wide SoundPool holder that preloads a click sound from the library's raw
 * resources and can also load and play one sound chosen at runtime. getInstance builds it on first
 * use with the application from AppConfig. SoundPool errors in the constructor and in play are
 * logged rather than thrown.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.media.SoundPool;

import com.ixtavan.ei.common.config.AppConfig;
import com.ixtavan.ei.library.R;

public class ClickSoundPool {
    private static ClickSoundPool soundPoolUtil;
    private SoundPool soundPool;
    private int soundID = 0;
    private int dynamicSoundID = 0;
    private static final String TAG = "ClickSoundPool";

    public static ClickSoundPool getInstance() {
        // Built with the application context, so the pool is not tied to any activity's lifetime.
        if (soundPoolUtil == null)
            soundPoolUtil = new ClickSoundPool(AppConfig.INSTANCE.getApplication());
        return soundPoolUtil;
    }

    private ClickSoundPool(Context context) {
        try {
            soundPool = new SoundPool.Builder().build();
            // load is asynchronous; until the sample is ready, play starts no stream, so the
            // earliest clicks can be silent.
            soundID = soundPool.load(context, R.raw.click, 1);
        } catch (Exception e) {
            XLog.INSTANCE.d(TAG, "error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundID, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            XLog.INSTANCE.d(TAG, "error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the pool's single load-complete listener and the ID that playDynamicSound
     * uses.
     */
    public void setDynamicSoundID(int resId,SoundPool.OnLoadCompleteListener listener,Context context) {
        soundPool.setOnLoadCompleteListener(listener);
        dynamicSoundID = soundPool.load(context, resId, 1);
    }

    public void playDynamicSound() {
        // Unlike play, exceptions here reach the caller; call after the listener reports the load
        // as done.
        soundPool.play(dynamicSoundID, 1, 1, 0, 0, 1);
    }
}
