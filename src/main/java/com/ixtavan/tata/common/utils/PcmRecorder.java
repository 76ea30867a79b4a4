/*
 * Recorder that writes to a plain FileOutputStream and reports the ".pcm" file type. It overrides
 * WavRecorder's methods for opening and closing the output stream and for the file type.
 */
package com.ixtavan.tata.common.utils;

import com.ixtavan.lib.audiorecorder.WavRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmRecorder extends WavRecorder {

    @Override
    protected FileOutputStream openOutputStream(File file) throws FileNotFoundException {
        // FileOutputStream(File) opens without append, so an existing file at this path is
        // truncated.
        return new FileOutputStream(file);
    }

    @Override
    protected void closeOutputStream(FileOutputStream fos) throws IOException {
        fos.close();
    }

    @Override
    public String getFileType() {
        return ".pcm";
    }
}
