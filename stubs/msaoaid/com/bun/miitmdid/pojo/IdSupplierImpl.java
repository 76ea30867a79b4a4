// Stand-in for MSA OAID IdSupplierImpl: an empty supplier (not supported, no identifiers).
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    @Override public boolean isSupported() { return false; }
    @Override public boolean isLimited() { return false; }
    @Override public String getOAID() { return ""; }
    @Override public String getVAID() { return ""; }
    @Override public String getAAID() { return ""; }
}
