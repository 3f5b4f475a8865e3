// Stand-in for the payment SDK's goods query callback (com.cyvatix.pymanager).
package com.cyvatix.pymanager;

import java.util.ArrayList;

public interface PYQueryGoodsCallbackListener {
    void callback(boolean success, ArrayList<PYGoodsItem> goodItems);
}
