// Stand-in for Volcengine mobsec's MatrixBridge: its native library is not here, so every call returns null.
package com.volcengine.mobsecBiz.matrix;

public final class MatrixBridge {
    private MatrixBridge() {}

    public static Object invoke(int code, int arg1, long arg2, String s, byte[] data) {
        return NativeCallHandler.a(code, arg1, arg2, s, data);
    }
}
