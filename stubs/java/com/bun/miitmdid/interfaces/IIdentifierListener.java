/** Stand-in for the MSA OAID SDK (com.bun.miitmdid), not served on Maven Central: receives the identifier result. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
