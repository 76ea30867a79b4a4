/*
 * Reports whether a call is active by checking the audio mode first and the telephony call state
 * second.
 */
package com.ixtavan.tata.library.utils;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {
    /**
     * Whether a phone call is ringing or going on.
     */
    public static boolean phoneIsInUse(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_CALL answers without needing the telephony service.
        if (am != null && am.getMode() == AudioManager.MODE_IN_CALL) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any non-idle state counts, so ringing counts as well as an active call.
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // A SecurityException from reading the call state is treated as no call.
            return false;
        }
    }
}
