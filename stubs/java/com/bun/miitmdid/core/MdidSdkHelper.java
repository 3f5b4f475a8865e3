// Stand-in for the OAID SDK (com.bun.miitmdid), a device service that this machine lacks. The
// device's OAID is the system property "oaid": when it is set, OnSupport(true, supplier) hands it
// on; otherwise OnSupport(false, supplier) with an empty supplier. The answer comes at once.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        String oaid = System.getProperty("oaid", "");
        listener.OnSupport(!oaid.isEmpty(), new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public void shutDown() {
            }
        });
        return 0;
    }
}
