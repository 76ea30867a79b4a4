// Stand-in for MSA OAID IdSupplier: the device identifiers and whether they are supported.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();
    boolean isLimited();
    String getOAID();
    String getVAID();
    String getAAID();
}
