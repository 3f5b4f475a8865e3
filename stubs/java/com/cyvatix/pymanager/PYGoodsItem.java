// Stand-in for the payment SDK's goods item (com.cyvatix.pymanager): the fields the app reads.
package com.cyvatix.pymanager;

public class PYGoodsItem {
    public String goodsID;
    public String name_cn;
    public String ppdtype;
    public String ppd;

    public PYGoodsItem(String goodsID, String name_cn, String ppdtype, String ppd) {
        this.goodsID = goodsID;
        this.name_cn = name_cn;
        this.ppdtype = ppdtype;
        this.ppd = ppd;
    }
}
