/** Stand-in for the MSA OAID SDK (com.bun.miitmdid), not served on Maven Central: supplies the device identifier. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
