// Stand-in for Baidu location SDK BDAbstractLocationListener: the location callbacks.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String message) {}
}
