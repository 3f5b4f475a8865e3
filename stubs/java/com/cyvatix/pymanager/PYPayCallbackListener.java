// Stand-in for the payment SDK's purchase callback (com.cyvatix.pymanager).
package com.cyvatix.pymanager;

public interface PYPayCallbackListener {
    void callback(boolean success);
}
