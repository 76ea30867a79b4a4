/*
 * Records raw PCM into a temp.pcm file beside the target while capturing; on close it converts
 * that file into the target WAV with Pcm2Wav and AudioConfig.DEFAULT.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;

public class WavRecorder extends BaseRecorder {

    private File audioFile, pcmFile;

    @Override
    public void onAudioRecorded(short[] audioData, int readSize, int volume) throws Exception {
        byte[] audioByteData = Utils.shortArrayToByteArray(audioData);
        RecorderListener listener = recorderListener;
        // readSize counts 16-bit samples, so bytes are twice it, e.g. 1600 samples write 3200
        // bytes.
        fos.write(audioByteData, 0, readSize * 2);
        if (listener != null) {
            listener.onRecordProgress(audioByteData, readSize * 2, volume);
        }
    }

    @Override
    protected FileOutputStream openOutputStream(File file) throws Exception {
        audioFile = file;
        pcmFile = new File(file.getParent(), "temp.pcm");
        return new FileOutputStream(pcmFile);
    }

    @Override
    protected void closeOutputStream(FileOutputStream fos) throws Exception {
        fos.close();
        // The PCM stream is closed first so all data is in the file; conversion then runs on the
        // thread that called stop.
        Pcm2Wav.convertAudioFiles(pcmFile, audioFile, AudioConfig.DEFAULT);
    }

    @Override
    public String getFileType() {
        return ".wav";
    }

}
