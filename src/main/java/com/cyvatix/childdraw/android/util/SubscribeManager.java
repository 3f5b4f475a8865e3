/*
 * Keeps process-wide subscription state and reports it to the Unity player as JSON strings.
 * reqGoods loads three goods items once and caches them in fields. subscribeQuery fetches a
 * subscription model through PYManager and reuses it for up to six hours while its data field is
 * 2. The private vipFlag picks a check from the configured subscribeFlag. The two public vipFlag
 * overloads retry that check every 3000 ms through a main-looper Handler until it reports
 * subscribed or the attempt limit is reached. Results go back through the nested single-method
 * listener interfaces.
 */
package com.cyvatix.childdraw.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.cyvatix.childdraw.android.MyApplication;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.pymanager.PYGoodsItem;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYQueryGoodsCallbackListener;
import com.cyvatix.pymanager.PYSubscribeQueryCallbackListener;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeManager {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed object to another thread.
     */
    private static volatile SubscribeManager instance;

    /**
     * Last model from a successful query, null until the first one succeeds; vipFlag, restore and
     * sendAppSubscribeStateMessage treat data == 2 as subscribed.
     */
    public PYSubscribeQueryModel mSubscribeModel;
    /**
     * Wall-clock milliseconds when the cached model's request was issued; 0 means no query has
     * succeeded yet, which forces a fetch.
     */
    public long mRefreshTime = 0;
    /**
     * Set true only once all three goods fields are filled, after which reqGoods answers without
     * querying again.
     */
    public boolean mIsLoadModel = false;
    /**
     * The three goods fields are filled by reqGoods from the items with IDs "304", "305" and "306"
     * respectively and stay null until those IDs arrive.
     */
    public PYGoodsItem mGoodsItemWeek;
    public PYGoodsItem mGoodsItemMonth;
    public PYGoodsItem mGoodsItemYear;

    public static SubscribeManager getInstance() {
        if (instance == null) {
            synchronized (SubscribeManager.class) {
                if (instance == null) {
                    instance = new SubscribeManager();
                }
            }
        }
        return instance;
    }

    private SubscribeManager() {

    }

    /**
     * With goods already loaded, the listener is called synchronously with true; otherwise the
     * answer arrives in the PYManager callback.
     */
    public void reqGoods(final ReqGoodsListener listener) {
        if (mIsLoadModel) {
            if (listener != null) {
                listener.callback(true);
            }
            return;
        }

        PYManager.getInstance().pyQueryGoods(new PYQueryGoodsCallbackListener() {
            @Override
            public void callback(boolean success, ArrayList<PYGoodsItem> goodItems) {
                if (success) {

                    for (PYGoodsItem goodsItem : goodItems) {
                        // IDs are mapped in two steps, first to an index and then to a field; for
                        // example "305" gives index 1 and fills mGoodsItemMonth, while an unknown
                        // ID keeps -1 and is only logged.
                        int index = -1;
                        switch (goodsItem.goodsID) {
                            case "304":
                                index = 0;
                                break;
                            case "305":
                                index = 1;
                                break;
                            case "306":
                                index = 2;
                                break;
                            default:
                                break;
                        }
                        switch (index) {
                            case 0:
                                mGoodsItemWeek = goodsItem;
                                break;
                            case 1:
                                mGoodsItemMonth = goodsItem;
                                break;
                            case 2:
                                mGoodsItemYear = goodsItem;
                                break;
                            default:
                                break;
                        }
                        Log.i("goods", "id - " + goodsItem.goodsID);
                        Log.i("goods", "name - " + goodsItem.name_cn);
                        Log.i("goods", "type - " + goodsItem.ppdtype);
                        Log.i("goods", "price - " + goodsItem.ppd);
                    }

                    // The fields are never reset, so items found by an earlier partial response
                    // also count here. A duplicate ID later in the list overwrites the earlier
                    // item.
                    if (mGoodsItemWeek != null && mGoodsItemMonth != null && mGoodsItemYear != null) {
                        mIsLoadModel = true;
                        if (listener != null) {
                            listener.callback(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(false);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.callback(false);
                    }
                }

            }
        });
    }

    /**
     * Bound to the main looper, so delayed retries run on the UI thread whatever thread the
     * callback arrived on. The message code 0x0100 or 0x0200 selects which vipFlag overload the
     * handler resumes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x0100) {
                // The map comes from the two-argument vipFlag, which always puts "index" and
                // "refreshType", so the unboxing below finds both keys.
                HashMap<String, Integer> map = (HashMap<String, Integer>) msg.obj;
                int index = map.get("index");
                int refreshType = map.get("refreshType");
                vipFlag(index, refreshType);
            } else if (msg.what == 0x0200) {
                // Built by the three-argument vipFlag, whose map mixes Integer values with the
                // listener, hence Object values and explicit casts.
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                int index = (Integer) map.get("index");
                int maxIndex = (Integer) map.get("maxIndex");
                VipListener listener = (VipListener) map.get("listener");
                vipFlag(index, maxIndex, listener);
            }
        }

    };

    /**
     * Attempts run with index values from the start up to 2. For example, a start at 0 that never
     * sees a subscription checks at about 0 s, 3 s and 6 s, then stops silently once index reaches
     * 3, with no failure reported. On success it sends the state and the unlock list to Unity.
     */
    public void vipFlag(final int index, final int refreshType) {
        if (index >= 3) {
            return;
        }

        vipFlag(new VipFlagListener() {
            @Override
            public void callback(int subScribeType, boolean isSubscribe) {
                if (isSubscribe) {
                    sendAppSubscribeStateMessage(subScribeType, refreshType);
                    sendAppUnlockTemplateMessage();
                } else {
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("index", index + 1);
                    map.put("refreshType", refreshType);
                    Message message = new Message();
                    message.what = 0x0100;
                    message.obj = map;
                    mHandler.sendMessageDelayed(message, 3000);
                }
            }
        });
    }

    /**
     * Like the overload above, but the caller sets the limit and is told the result. For example,
     * index 0 and maxIndex 2 makes two checks, and false is reported about 3000 ms after the
     * second failure.
     */
    public void vipFlag(final int index, final int maxIndex, final VipListener listener) {
        if (index >= maxIndex) {
            if (listener != null) {
                listener.callback(false);
            }
            return;
        }

        vipFlag(new VipFlagListener() {
            @Override
            public void callback(int subScribeType, boolean isSubscribe) {
                if (isSubscribe) {
                    if (listener != null) {
                        listener.callback(true);
                    }
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("index", index + 1);
                    map.put("maxIndex", maxIndex);
                    // The listener rides inside the message map so it outlives this callback until
                    // the delayed retry runs.
                    map.put("listener", listener);
                    Message message = new Message();
                    message.what = 0x0200;
                    message.obj = map;
                    mHandler.sendMessageDelayed(message, 3000);
                }
            }
        });
    }

    /**
     * The type code passed to the callback (0, 1 or 2) matches the branch taken;
     * sendAppSubscribeStateMessage switches on the same codes.
     */
    private void vipFlag(final VipFlagListener listener) {

        String subscribeFlag = CDConfig.getInstance().mConfigData.subscribeFlag;

        // Flag "0" reports subscribed immediately, without any query or stored value.
        if (subscribeFlag.equals("0")) {
            if (listener != null) {
                listener.callback(0, true);
            }
        } else if (subscribeFlag.equals("1")) {
            subscribeQuery(new SubscribeQueryListener() {
                @Override
                public void callback(boolean success) {
                    if (listener != null) {
                        if (success) {
                            // On success, subscribeQuery has either just assigned mSubscribeModel
                            // or found a cached model with data == 2, so the model is non-null
                            // here.
                            if (mSubscribeModel.data == 2) {
                                listener.callback(1, true);
                            } else {
                                listener.callback(1, false);
                            }
                        } else {
                            listener.callback(1, false);
                        }
                    }
                }
            });
        } else {
            // Any flag other than "0" or "1" uses the locally stored "freeGood" boolean, which is
            // false when never written.
            if (listener != null) {
                SharedPreferences shared = MyApplication.mContext.getSharedPreferences("freeGood", Context.MODE_PRIVATE);
                boolean isSubscribe = shared.getBoolean("freeGood", false);
                if (isSubscribe) {
                    listener.callback(2, true);
                } else {
                    listener.callback(2, false);
                }
            }
        }
    }

    /**
     * 商品订阅详情查询
     */
    public void subscribeQuery(final SubscribeQueryListener listener) {
        // Captured before the asynchronous call, so mRefreshTime records when the request started,
        // not when it answered.
        long currentTime = System.currentTimeMillis();
        boolean isUp = false;

        // Any one of the three conditions below forces a fetch, so only a model with data == 2
        // that is under six hours old is served from cache.
        if (mRefreshTime == 0) {
            isUp = true;
        }

        if (mSubscribeModel == null || mSubscribeModel.data != 2) {
            isUp = true;
        }

        // 1000 * 60 * 60 * 6 = 21,600,000 ms, i.e. six hours, which fits in int arithmetic before
        // the long comparison.
        if (currentTime - mRefreshTime > 1000 * 60 * 60 * 6) {
            isUp = true;
        }

        // The cached path calls back synchronously with true; callers then read mSubscribeModel
        // directly.
        if (!isUp) {
            if (listener != null) {
                listener.callback(true);
            }
        } else {
            PYManager.getInstance().pySubscribeQuery(new PYSubscribeQueryCallbackListener() {
                @Override
                public void callback(boolean success, PYSubscribeQueryModel model) {
                    // On failure the model and time are left untouched, so the next call repeats
                    // the fetch.
                    if (success) {
                        mSubscribeModel = model;
                        mRefreshTime = currentTime;
                        if (listener != null) {
                            listener.callback(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports true only when the query succeeds and the model's data is 2; a failed query also
     * reports false.
     */
    public void restore(final RestoreListener listener) {

        subscribeQuery(new SubscribeQueryListener() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    if (mSubscribeModel.data == 2) {//如果是订阅中的
                        if (listener != null) {
                            listener.callback(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(false);
                        }
                    }
                } else {//查询失败
                    if (listener != null) {
                        listener.callback(false);
                    }
                }
            }
        });

    }

    /**
     * Builds an appSubscribeState message whose "type" echoes refreshType, with times sent as
     * strings. An unknown subScribeType sends nothing.
     */
    public void sendAppSubscribeStateMessage(int subScribeType, int refreshType) {
        // Type 0 always reports state "2" and uses the current milliseconds for all three times.
        if (subScribeType == 0) {
            String seconds = String.valueOf(System.currentTimeMillis());
            JSONObject subJsonObject = new JSONObject();
            try {
                subJsonObject.put("numStr", "appSubscribeState");
                subJsonObject.put("type", String.valueOf(refreshType));
                subJsonObject.put("state", "2");
                subJsonObject.put("fromTime", seconds);
                subJsonObject.put("toTime", seconds);
                subJsonObject.put("todayTime", seconds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String subJsonStr = subJsonObject.toString();
            Log.i("subscribe", "subscribeState jsonStr - " + subJsonStr);
            UnityPlayer.UnitySendMessage("PlayerInterface", "PlayerToUnity", subJsonStr);
        } else if (subScribeType == 1) {
            // Type 1 sends nothing when no model has been cached yet.
            if (mSubscribeModel != null) {
                JSONObject subJsonObject = new JSONObject();
                try {
                    subJsonObject.put("numStr", "appSubscribeState");
                    subJsonObject.put("type", String.valueOf(refreshType));
                    subJsonObject.put("state", String.valueOf(mSubscribeModel.data));
                    // Appending "000" multiplies the value by 1000 as text, e.g. 12345 becomes
                    // "12345000".
                    subJsonObject.put("fromTime", mSubscribeModel.from_time + "000");
                    subJsonObject.put("toTime", mSubscribeModel.to_time + "000");
                    subJsonObject.put("todayTime", mSubscribeModel.today_time + "000");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String subJsonStr = subJsonObject.toString();
                Log.i("subscribe", "subscribeState jsonStr - " + subJsonStr);
                UnityPlayer.UnitySendMessage("PlayerInterface", "PlayerToUnity", subJsonStr);
            }
        } else if (subScribeType == 2) {
            // Type 2 rereads the same "freeGood" preference used by vipFlag and maps it to state
            // "2" or "0".
            SharedPreferences shared = MyApplication.mContext.getSharedPreferences("freeGood", Context.MODE_PRIVATE);
            boolean isSubscribe = shared.getBoolean("freeGood", false);
            String seconds = String.valueOf(System.currentTimeMillis());
            JSONObject subJsonObject = new JSONObject();
            try {
                subJsonObject.put("numStr", "appSubscribeState");
                subJsonObject.put("type", String.valueOf(refreshType));
                subJsonObject.put("state", isSubscribe ? "2" : "0");
                subJsonObject.put("fromTime", seconds);
                subJsonObject.put("toTime", seconds);
                subJsonObject.put("todayTime", seconds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String subJsonStr = subJsonObject.toString();
            Log.i("subscribe", "subscribeState jsonStr - " + subJsonStr);
            UnityPlayer.UnitySendMessage("PlayerInterface", "PlayerToUnity", subJsonStr);
        }
    }

    /**
     * Reports type "1" only for Chinese with country TW, HK or MO, and "0" otherwise; for example
     * zh_CN and en_US both send "0".
     */
    public void sendAppLanguageMessage() {
        Locale locale = Locale.getDefault();
        boolean bSimple = true;
        // Language and country alone, so a script suffix such as zh_TW_#Hant still matches.
        String language = locale.getLanguage() + "_" + locale.getCountry();
        if (language.equals("zh_TW") || language.equals("zh_HK") || language.equals("zh_MO")) {
            bSimple = false;
        }

        JSONObject subJsonObject = new JSONObject();
        try {
            subJsonObject.put("numStr", "appLanguage");
            subJsonObject.put("type", bSimple ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String subJsonStr = subJsonObject.toString();
        Log.i("UnitySendMessage", "appLanguage jsonStr - " + subJsonStr);
        UnityPlayer.UnitySendMessage("PlayerInterface", "PlayerToUnity", subJsonStr);
    }

    public void sendAppUnlockTemplateMessage() {
        // Every name here is sent in one message, in this order, as a single comma-joined string.
        String[] templates = new String[]{"HDRocket",
                "HDShip",
                "HDTank",
                "HDAir",
                "HDCar",
                "HDExcavator",
                "HDWhirlybird",
                "HDTrain",
                "HDSportsCar",
                "HDRoadster",
                "HDBus",
                "HDLion",
                "HDMouse",
                "HDLong",
                "HDCat",
                "HDFrog",
                "HDTortoise",
                "HDRabbit",
                "HDDog",
                "HDChicken",
                "green",
                "flower",
                "tree",
                "ship",
                "air",
                "coupe",
                "fox",
                "pig",
                "bird",
                "bear",
                "HD1",
                "HD2",
                "HD3",
                "HD4",
                "HD5",
                "HD6",
                "HD7",
                "HD8",
                "HD9",
                "HD0"};
        int count = templates.length;

        StringBuilder sbName = new StringBuilder();
        // The separator is added only between items, so three names a, b and c become "a,b,c" with
        // no trailing comma.
        for (int i = 0; i < count; i++) {
            sbName.append(templates[i]);
            if (i < count - 1) {
                sbName.append(",");
            }
        }

        JSONObject subJsonObject = new JSONObject();
        try {
            subJsonObject.put("numStr", "appUnlockTemplate");
            subJsonObject.put("templateID", sbName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String subJsonStr = subJsonObject.toString();
        Log.i("UnitySendMessage", "subJsonStr - " + subJsonStr);
        UnityPlayer.UnitySendMessage("PlayerInterface", "PlayerToUnity", subJsonStr);
    }

    /**
     * isQuerySuccess true means mSubscribeModel holds a usable model at callback time.
     */
    public interface SubscribeQueryListener {
        public void callback(boolean isQuerySuccess);
    }

    /**
     * type is the branch code from the private vipFlag: 0 config flag, 1 query result, 2 stored
     * preference.
     */
    public interface VipFlagListener {
        public void callback(int type, boolean isSubscribe);
    }

    /**
     * isSubscribe is true only when a successful query shows data == 2.
     */
    public interface RestoreListener {
        public void callback(boolean isSubscribe);
    }

    /**
     * Called once per retry chain: true on the first subscribed result, false after the attempt
     * limit.
     */
    public interface VipListener {
        public void callback(boolean isSubscribe);
    }

    /**
     * isRequestSuccess is true only once all three goods fields are filled.
     */
    public interface ReqGoodsListener {
        public void callback(boolean isRequestSuccess);
    }

}
