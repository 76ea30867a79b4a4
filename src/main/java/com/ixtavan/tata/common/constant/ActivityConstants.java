/*
 * Request codes for activity results; the three moment codes share the base 100201, giving 100241,
 * 100242 and 100243, so each returning result can be told apart.
 */
package com.ixtavan.tata.common.constant;

/**
 * 定义在activity间传输的数据
 * 内容是 activity的请求码REQUEST_CODE
 */
public class ActivityConstants {

    public static final String ACTIVITY_FROM ="";

    public static final int REQUEST_CODE_MOMENT_TAKE_PHOTO = 100201 + 40;

    public static final int REQUEST_CODE_MOMENT_RECORD_VIDEO = 100201 + 41;

    public static final int REQUEST_CODE_MOMENT_SELECT_IMAGE = 100201 + 42;


}
