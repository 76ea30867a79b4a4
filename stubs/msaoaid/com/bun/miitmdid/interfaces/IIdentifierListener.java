// Stand-in for MSA OAID IIdentifierListener: receives the IdSupplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
