// Stand-in for the OAID SDK's listener (com.bun.miitmdid), a device identifier service.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
