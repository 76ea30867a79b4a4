// Stand-in for Volcengine mobsec's native call entry: its native library is not here, so every call returns null.
package com.volcengine.mobsecBiz.matrix;

public final class NativeCallHandler {
    private NativeCallHandler() {}

    public static Object a(int code, int arg1, long arg2, String s, byte[] data) {
        return null;
    }
}
