// Stand-in for iFlytek speech SDK SpeechRecognizer: a cloud recognizer that is not here. It takes the audio
// (so recording goes on) and, when listening stops, answers the listener with an error: no text is recognized.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Error answered for every session: the recognition service can't be reached. */
    public static final int ERROR_NO_SERVICE = 20001;

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private long audioBytes;

    private SpeechRecognizer() {}

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (recognizer == null) recognizer = new SpeechRecognizer();
        if (initListener != null) initListener.onInit(0);
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }

    public synchronized int startListening(RecognizerListener l) {
        listener = l;
        audioBytes = 0;
        l.onBeginOfSpeech();
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (listener == null) return ERROR_NO_SERVICE;
        audioBytes += length;
        return 0;
    }

    public synchronized boolean isListening() {
        return listener != null;
    }

    public synchronized void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(ERROR_NO_SERVICE, "speech recognition service unavailable"));
        }
    }

    public synchronized void cancel() {
        listener = null;
    }

    public synchronized boolean destroy() {
        listener = null;
        synchronized (SpeechRecognizer.class) {
            if (recognizer == this) recognizer = null;
        }
        return true;
    }
}
