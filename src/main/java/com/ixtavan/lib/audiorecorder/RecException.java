/*
 * Recording failure that carries a numeric code and, optionally, the exception that caused it.
 */
package com.ixtavan.lib.audiorecorder;

public class RecException extends Exception {

    public int code;

    public RecException(int code, Throwable e) {
        super(e);
        this.code = code;
    }

    public RecException(int code) {
        this.code = code;
    }

}
