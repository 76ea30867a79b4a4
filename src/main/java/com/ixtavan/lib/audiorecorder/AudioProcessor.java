/*
 * Hook that receives each captured block of 16-bit PCM and returns the block to pass on.
 */
package com.ixtavan.lib.audiorecorder;

public interface AudioProcessor {

    public short[] processAudio(short[] pcm);
}
