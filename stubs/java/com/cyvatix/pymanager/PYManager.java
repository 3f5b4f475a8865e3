// Stand-in for the payment SDK's entry point (com.cyvatix.pymanager.PYManager), the maker's
// billing, which can't be had here. It answers through the main looper: the goods query with the
// week (304), month (305) and year (306) plans, the subscription query with unpaid (data 0), a
// purchase with not done (false). Only a test's own call to setGoodsAnswer, setSubscribeAnswer or
// setPayAnswer changes an answer.
package com.cyvatix.pymanager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PYManager {
    private static PYManager instance;

    private boolean mGoodsSuccess = true;
    private ArrayList<PYGoodsItem> mGoods = new ArrayList<>();
    private boolean mSubscribeSuccess = true;
    private PYSubscribeQueryModel mSubscribeModel = new PYSubscribeQueryModel();
    private boolean mPaySuccess = false;

    public static synchronized PYManager getInstance() {
        if (instance == null) {
            instance = new PYManager();
        }
        return instance;
    }

    private PYManager() {
        mGoods.add(new PYGoodsItem("304", "周订阅", "¥", "6.00"));
        mGoods.add(new PYGoodsItem("305", "月订阅", "¥", "18.00"));
        mGoods.add(new PYGoodsItem("306", "年订阅", "¥", "98.00"));
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        mSubscribeModel.from_time = now;
        mSubscribeModel.to_time = now;
        mSubscribeModel.today_time = now;
    }

    public void setGoodsAnswer(boolean success, ArrayList<PYGoodsItem> goods) {
        mGoodsSuccess = success;
        mGoods = goods;
    }

    public void setSubscribeAnswer(boolean success, PYSubscribeQueryModel model) {
        mSubscribeSuccess = success;
        mSubscribeModel = model;
    }

    public void setPayAnswer(boolean success) {
        mPaySuccess = success;
    }

    public void pyQueryGoods(PYQueryGoodsCallbackListener listener) {
        boolean success = mGoodsSuccess;
        ArrayList<PYGoodsItem> goods = new ArrayList<>(mGoods);
        new Handler(Looper.getMainLooper()).post(() -> listener.callback(success, goods));
    }

    public void pySubscribeQuery(PYSubscribeQueryCallbackListener listener) {
        boolean success = mSubscribeSuccess;
        PYSubscribeQueryModel model = mSubscribeModel;
        new Handler(Looper.getMainLooper()).post(() -> listener.callback(success, model));
    }

    public void pyPay(String goodsID, PYPayCallbackListener listener) {
        boolean success = mPaySuccess;
        new Handler(Looper.getMainLooper()).post(() -> listener.callback(success));
    }
}
