// Stand-in for the payment SDK's subscription query callback (com.cyvatix.pymanager).
package com.cyvatix.pymanager;

public interface PYSubscribeQueryCallbackListener {
    void callback(boolean success, PYSubscribeQueryModel model);
}
