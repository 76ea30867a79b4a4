// Stand-in for NetEase RTC (lava): options of an audio effect to play.
package com.netease.lava.nertc.sdk;

public class NERtcCreateAudioEffectOption {
    public String path;
    public int loopCount = 1;
    public boolean sendEnabled = true;
    public int sendVolume = 100;
    public boolean playbackEnabled = true;
    public int playbackVolume = 100;
}
