// Stand-in for the OAID SDK's identifier supplier (com.bun.miitmdid).
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
