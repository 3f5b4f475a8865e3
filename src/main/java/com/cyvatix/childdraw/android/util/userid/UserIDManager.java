/*
 * Resolves the app's user ID, choosing among a locally generated guest ID, a hash of device build
 * properties (the old ID) and the device OAID (the new ID), and caches choices in the "UserID"
 * SharedPreferences. getInstance builds the singleton and runs startUserID0 to fix the guest ID.
 * requestUserID then fetches a server flag that decides whether computed IDs are stored and
 * reported, and startUserID1 picks the ID. Results pass through a main-looper Handler: 4096 trades
 * the old ID for the OAID, 4097 reports, and 4098 delivers to the caller. State lives in public
 * fields that asynchronous callbacks overwrite.
 */
package com.cyvatix.childdraw.android.util.userid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvatix.childdraw.android.MyApplication;
import com.cyvatix.childdraw.android.util.DMEncryptUtils;
import com.cyvatix.childdraw.android.util.ReqManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class UserIDManager {
    /**
     * Holds the latest OAID helper and is replaced on each getNewUserID call.
     */
    private MiitHelper mHelper;
    /**
     * Single client shared by the three form POSTs.
     */
    private OkHttpClient mClient;

    public String mTempUserID = ""; //游客ID
    public int mTempUserIDFlag = 0; //游客ID类型[0游客id，1邮箱id]
    public int mUserIDType = 0; //用户ID类型[0游客id，1老id，2新id]
    public String mCurrentUserID = ""; //用户ID
    /**
     * With 0, computed old and new IDs stay in memory only. With 1 they are also cached, and with
     * 2 they are cached and the current ID is reported via 4097. The default is 1, and unknown or
     * failed flag replies also become 1.
     */
    public int mModifyIDFlag = 1;

    private UserIDManager() {
        mClient = new OkHttpClient();
    }

    private static volatile UserIDManager instance;
    /**
     * Creates the singleton under the class lock on first use and runs startUserID0 there, so the
     * guest ID is set before any caller sees the instance. startUserID0 reads preferences through
     * MyApplication.mContext, so that context must be ready by then. The email lookup it may start
     * finishes later.
     */
    public static UserIDManager getInstance() {
        synchronized (UserIDManager.class) {
            if (instance == null) {
                instance = new UserIDManager();
                instance.startUserID0();
            }
        }
        return instance;
    }

    /**
     * Fetches the server flag first, then resolves the ID with startUserID1. The modifyIDFlag
     * callback runs on an OkHttp thread, so startUserID1 does too until its work reaches mHandler.
     * Flag strings "0", "1" and "2" map to the same numbers. Any other value, and a failed
     * request, fall back to 1 and still go on to startUserID1.
     */
    public void requestUserID(UserIDInterface userIDInterface) {
        modifyIDFlag(new UserIDFlagInterface() {
            @Override
            public void callback(boolean success, String flag) {
                if (success) {
                    Log.i("UserIDManager", "callBack: modifyIDFlag - " + flag);
                    if (flag.equals("0")) {
                        mModifyIDFlag = 0;
                        startUserID1(userIDInterface);
                    } else if (flag.equals("1")) {
                        mModifyIDFlag = 1;
                        startUserID1(userIDInterface);
                    } else if (flag.equals("2")) {
                        mModifyIDFlag = 2;
                        startUserID1(userIDInterface);
                    } else {
                        mModifyIDFlag = 1;
                        startUserID1(userIDInterface);
                    }
                } else {
                    Log.i("UserIDManager", "callBack: modifyIDFlag - no");
                    mModifyIDFlag = 1;
                    startUserID1(userIDInterface);
                }
            }
        });
    }

    /**
     * Receives the type (0 guest, 1 old, 2 new, as in mUserIDType) with the matching ID. It is
     * called from the 4098 message on the main thread.
     */
    public interface UserIDInterface {
        void callBack(int type, String userID);
    }

    /**
     * Reuses the cached guest ID, or generates and caches one, so once stored it stays the same
     * across launches. If an email was saved with setEmailInfo, it asks check/getuid for that
     * email's user ID. On success it replaces mTempUserID in memory only and sets mTempUserIDFlag
     * to 1; the stored guest ID is left as is, and a failure keeps the generated one.
     */
    private void startUserID0() {
        String tempUserID = getTempUserCacheID();
        if (!tempUserID.equals("")) {
            mTempUserID = tempUserID;
        } else {
            tempUserID = getTempUserID();
            mTempUserID = tempUserID;
            setTempUserID(tempUserID);
        }
        String emailStr = getEmailCacheInfo();
        if (!emailStr.equals("")) {
            emailUserID(emailStr, new EmailUserIDInterface() {
                @Override
                public void callback(boolean success, String userID) {
                    if (success) {
                        mTempUserIDFlag = 1;
                        mTempUserID = userID;
                    }
                }
            });
        }
    }

    /**
     * Takes the old ID from the cache, or else computes it from Build data, caching a computed
     * value only when the flag is 1 or 2. A cached new ID then wins outright. Without one, the
     * OAID is fetched. If an old ID exists, a non-empty OAID goes to 4096 to be traded with the
     * server, and an empty one leaves the old ID current. With no old ID, a non-empty OAID becomes
     * the new ID directly and an empty one falls back to the guest ID.
     */
    private void startUserID1(UserIDInterface userIDInterface) {
        String oldUserID = getOldUserCacheID();
        if (!oldUserID.equals("")) {
            mUserIDType = 1;
            mCurrentUserID = oldUserID;
        } else {
            oldUserID = UserIDManager.getOldUserID();
            if (!oldUserID.equals("")) {
                mUserIDType = 1;
                mCurrentUserID = oldUserID;
                if (mModifyIDFlag == 1 || mModifyIDFlag == 2) {
                    setOldUserID(oldUserID);
                }
            }
        }
        // This delivery message is prepared up front, and each branch below ends by sending it.
        // The exception is the migration path, whose 4096 handler builds its own.
        Message message = new Message();
        message.what = 4098;
        message.obj = userIDInterface;
        String newUserID = getNewUserCacheID();
        if (!newUserID.equals("")) {
            mUserIDType = 2;
            mCurrentUserID = newUserID;
            // 4097 is queued before 4098 on the same looper, so the report request starts before
            // the caller hears the ID.
            mHandler.sendEmptyMessage(4097);
            mHandler.sendMessage(message);
        } else if (!mCurrentUserID.equals("")) {
            getNewUserID(new MiitHelper.MiitHelperListener() {
                @Override
                public void callback(String oaidStr) {
                    if (!oaidStr.equals("")) {
                        // The handler needs both the old ID and the OAID, so the pair travels in
                        // one map together with the caller's interface.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("oaidStr", oaidStr);
                        map.put("interface", userIDInterface);
                        Message message = new Message();
                        message.what = 4096;
                        message.obj = map;
                        mHandler.sendMessage(message);
                    } else {
                        // With an empty OAID the old ID stays current as type 1, and it is
                        // reported when the flag is 2.
                        mHandler.sendEmptyMessage(4097);
                        mHandler.sendMessage(message);
                    }
                }
            });
        } else {
            getNewUserID(new MiitHelper.MiitHelperListener() {
                @Override
                public void callback(String oaidStr) {
                    if (!oaidStr.equals("")) {
                        // With no old ID there is nothing to trade, so the OAID becomes the new ID
                        // without a server exchange.
                        mUserIDType = 2;
                        mCurrentUserID = oaidStr;
                        if (mModifyIDFlag == 1 || mModifyIDFlag == 2) {
                            setNewUserID(mCurrentUserID);
                        }
                        mHandler.sendEmptyMessage(4097);
                    } else {
                        // Neither ID is available, so 4098 hands out mTempUserID instead of
                        // mCurrentUserID.
                        mUserIDType = 0;
                    }
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    private static final String TAG = "UserIDManager";
    /**
     * Bound to the main looper, so UserIDInterface callbacks and report calls start on the main
     * thread whichever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096: {
                    HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
                    String oaidStr = (String)map.get("oaidStr");
                    UserIDInterface userIDInterface = (UserIDInterface)map.get("interface");
                    Message message = new Message();
                    message.what = 4098;
                    message.obj = userIDInterface;
                    // Sends the current old ID with the OAID. On success the server's newdevice
                    // replaces it as type 2, and on failure the old ID stays as type 1. 4098 is
                    // sent only after the reply arrives, so the caller waits for the network
                    // either way.
                    modifyID(mCurrentUserID, oaidStr, new ModifyIDInterface() {
                        @Override
                        public void callback(boolean success, ModifyIDData data) {
                            if (success) {
                                mUserIDType = 2;
                                mCurrentUserID = data.newdevice;
                                if (mModifyIDFlag == 1 || mModifyIDFlag == 2) {
                                    setNewUserID(data.newdevice);
                                }
                                mHandler.sendEmptyMessage(4097);
                            }
                            mHandler.sendMessage(message);
                        }
                    });
                } break;
                case 4097: {
                    // Only flag 2 reports. The outcome is just logged and changes no state.
                    if (mModifyIDFlag == 2) {
                        ReqManager.getInstance().reportID(mCurrentUserID, success -> {
                            if (success) {
                                Log.e("xxx", "report id - yes");
                            } else {
                                Log.e("xxx", "report id - no");
                            }
                        });
                    }
                } break;
                case 4098: {
                    UserIDInterface userIDInterface = (UserIDInterface)msg.obj;
                    if (userIDInterface != null) {
                        // Type 0 means no device ID was found, so the guest ID is handed out
                        // instead, possibly the email-linked one from startUserID0.
                        if (mUserIDType == 0) {
                            userIDInterface.callBack(0, mTempUserID);
                        } else {
                            userIDInterface.callBack(mUserIDType, mCurrentUserID);
                        }
                    }
                } break;
            }
        }
    };

    ///////////////////tempUserID///////////////////////
    private String getTempUserID() {
        // The guest ID is the epoch millis followed by three random numbers, each nextInt(899)+100
        // and so 100 to 998. For example, millis 1234 with draws 0, 5 and 898 gives
        // "1234-100-105-998", one of about 7.3e8 suffixes per millisecond.
        String str1 = String.valueOf(System.currentTimeMillis());
        Random random = new Random();
        int rdm1 = random.nextInt(899) + 100;
        int rdm2 = random.nextInt(899) + 100;
        int rdm3 = random.nextInt(899) + 100;
        return str1 + "-" + rdm1 + "-" + rdm2 + "-" + rdm3;
    }
    private void setTempUserID(String userID) {
        // All IDs share the private "UserID" preferences file. apply() writes to disk later, but
        // the getters see the new value at once.
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("tempUserID", userID);
        edit.apply();
    }
    private String getTempUserCacheID() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        // An empty string means nothing is stored, and callers test for "" rather than null.
        return sp.getString("tempUserID", "");
    }

    ///////////////////oldUserID///////////////////////
    public static String getOldUserID(){
        // Concatenates Build fields, where a null such as a missing radio version is appended as
        // "null", and hashes the result with DMEncryptUtils.encryptMD5ToString. It then combines
        // that string's hashCode with the serial's hashCode into a UUID. The result depends only
        // on build data, so it repeats for the same device and build. Any exception yields "",
        // which startUserID1 treats as no old ID.
        try{
            String communStr = "";
            communStr += Build.BOARD;
            communStr += Build.BOOTLOADER;
            communStr += Build.BRAND;
            communStr += Build.DEVICE;
            communStr += Build.DISPLAY;
            communStr += Build.getRadioVersion();
            communStr += Build.FINGERPRINT;
            communStr += Build.HARDWARE;
            communStr += Build.HOST;
            communStr += Build.ID;
            communStr += Build.MANUFACTURER;
            communStr += Build.MODEL;
            communStr += Build.PRODUCT;
            communStr += Build.TAGS;
            communStr += Build.TIME;
            communStr += Build.TYPE;
            communStr += Build.USER;
            communStr += Build.SERIAL;
            communStr = DMEncryptUtils.encryptMD5ToString(communStr);
            String serial = null;
            try {
                // Reads SERIAL reflectively. If that fails, or the value is null so toString
                // throws, "serial" is used and the UUID can still be built.
                serial = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                serial = "serial";
            }
            // Only two int hashCodes feed the UUID, each sign-extended into one 64-bit half, so
            // the UUID holds 64 bits of variation at most.
            UUID deviceUuid = new UUID(communStr.hashCode(), serial.hashCode());
            String m_szDevIDShort = deviceUuid.toString();
            Log.i("UserIDManager", "getOldUserID: xxxx3 - " + m_szDevIDShort);
            return m_szDevIDShort;
        } catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Storing the old ID lets later startUserID1 runs skip recomputation. It is called only when
     * the flag is 1 or 2.
     */
    private void setOldUserID(String userID) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("oldUserID", userID);
        edit.apply();
    }
    private String getOldUserCacheID() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        return sp.getString("oldUserID", "");
    }

    ///////////////////userID///////////////////////
    private void getNewUserID(MiitHelper.MiitHelperListener listener) {
        // A new MiitHelper per request ties each OAID reply to its own listener, and the field
        // keeps the latest one referenced.
        mHelper = new MiitHelper(listener);
        mHelper.getDeviceID(MyApplication.mContext);
    }
    /**
     * Once stored, getNewUserCacheID returns this value and it short-circuits startUserID1 on
     * later runs.
     */
    private void setNewUserID(String userID) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("newUserID", userID);
        edit.apply();
    }
    private String getNewUserCacheID() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        return sp.getString("newUserID", "");
    }
    /**
     * startUserID0 reads this value only when the singleton is created, so a newly saved email
     * takes effect in a later process.
     */
    public void setEmailInfo(String email) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("emailInfo", email);
        edit.apply();
    }
    public String getEmailCacheInfo() {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("UserID", Context.MODE_PRIVATE);
        return sp.getString("emailInfo", "");
    }

    /**
     * Buffers the whole body, decodes a clone, then closes the response to free its connection.
     * The charset comes from Content-Type and is UTF-8 when none is given.
     */
    private static String getResponseBody(Response response){
        // 默认utf-8
        Charset charsetUTF8 = Charset.forName("UTF-8");
        Charset charset = charsetUTF8;

        ResponseBody responseBody = response.body();

        BufferedSource source = responseBody.source();
        try {
            // Reads until the end of the stream. An IOException is only logged, so whatever part
            // arrived is decoded.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();

        //获取content的支持类型
        MediaType type = responseBody.contentType();
        if (type != null) {
            //判断类型是否支持(如：text/html; charset=UTF-8 ；application/json; charset=UTF-8 等。。)
            try {
                // Uses the Content-Type charset when present and supported; otherwise the UTF-8
                // default remains.
                charset = type.charset(charsetUTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        String bodyString = buffer.clone().readString(charset);
        response.close();
        return bodyString;
    }

    /**
     * This value goes into each request signature but is never sent as a form field.
     */
    private String signID() {
        return ReqManager.getInstance().signID();
    }
    private void modifyIDFlag(UserIDFlagInterface listener) {
        // Builds a one-off uid from epoch millis and a random 1000 to 9998 suffix, for example
        // "1234_1000". The same millis string is reused as reqTimeStamp, so both describe one
        // instant.
        Random random = new Random();
        int rdm1 = random.nextInt(8999) + 1000;
        String str1 = String.valueOf(System.currentTimeMillis());
        String uid = str1 + "_" + rdm1;
        String appid = "APP_ID_PLACEHOLDER";
        String reqTimeStamp = str1;
        String randomStr = signID();
        // reqSign gets uid, appid, reqTimeStamp and the signID value in this order; the last is
        // signed but not posted.
        ArrayList<String> chainArr = new ArrayList<String>();
        chainArr.add(uid);
        chainArr.add(appid);
        chainArr.add(reqTimeStamp);
        chainArr.add(randomStr);
        String sign = ReqManager.getInstance().reqSign(chainArr);

// 表单提交
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", uid);
        formBody.add("appid", appid);
        formBody.add("reqTimeStamp", reqTimeStamp);
        formBody.add("sign", sign);
// 发送
        FormBody requestBody = formBody.build();
        Request.Builder builder = new Request.Builder()
                .url(ReqManager.getInstance().chargeUrl() + "check/modifyidfaflag")
                .post(requestBody);
        Request request = builder.build();
        // The reply is handled on an OkHttp thread. A network failure, unparseable JSON and
        // success=false all report (false, ""), so requestUserID falls back to flag 1.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("UserIDManager", "onFailure - test");
                e.printStackTrace();
                listener.callback(false, "");
            }
            @Override
            public void onResponse(Call call, Response response) {
                String data = getResponseBody(response);
                Log.i("UserIDManager", "onResponse: " + data);
                try {
                    Gson gson = new Gson();
                    ModifyIDFlagData flagData = gson.fromJson(data, ModifyIDFlagData.class);
                    if (flagData.success) {
                        listener.callback(true, flagData.flag);
                    } else {
                        listener.callback(false, "");
                    }
                } catch (Exception e) {
                    listener.callback(false, "");
                }
            }
        });
    }
    /**
     * Asks the server to swap olddevice for newdevice, with the old ID doubling as uid. The
     * signature covers uid, appid, newdevice, olddevice, timestamp and the signID value, in that
     * order.
     */
    private void modifyID(String olddevice, String newdevice, ModifyIDInterface modifyInterface) {
        String str1 = String.valueOf(System.currentTimeMillis());
        String uid = olddevice;
        String appid = "APP_ID_PLACEHOLDER";
        String reqTimeStamp = str1;
        String randomStr = signID();
        ArrayList<String> chainArr = new ArrayList<String>();
        chainArr.add(uid);
        chainArr.add(appid);
        chainArr.add(newdevice);
        chainArr.add(olddevice);
        chainArr.add(reqTimeStamp);
        chainArr.add(randomStr);
        String sign = ReqManager.getInstance().reqSign(chainArr);

// 表单提交
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", uid);
        formBody.add("appid", appid);
        formBody.add("device", newdevice);
        formBody.add("olddevice", olddevice);
        formBody.add("reqTimeStamp", reqTimeStamp);
        formBody.add("sign", sign);
// 发送
        FormBody requestBody = formBody.build();
        Request.Builder builder = new Request.Builder()
                .url(ReqManager.getInstance().chargeUrl() + "check/modifyidfa")
                .post(requestBody);
        Request request = builder.build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("UserIDManager", "onFailure - modifyID");
                e.printStackTrace();
                // A failure is posted to the main looper, while a response calls back on the
                // OkHttp thread, so the 4096 callback can run on either thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    modifyInterface.callback(false, null);
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                String data = getResponseBody(response);
                Log.i("UserIDManager", "onResponse - modifyID - " + data);
                try {
                    Gson gson = new Gson();
                    ModifyIDData modifyIDData = gson.fromJson(data, ModifyIDData.class);
                    // Failures pass null, so callers should read ModifyIDData only when success is
                    // true.
                    if (modifyIDData.success) {
                        modifyInterface.callback(true, modifyIDData);
                    } else {
                        modifyInterface.callback(false, null);
                    }
                } catch (Exception e) {
                    modifyInterface.callback(false, null);
                }
            }
        });
    }


    /**
     * Looks up the user ID tied to an email via check/getuid, using a fresh millis_random uid and
     * a fixed channel. It signs uid, appid, email, channel, timestamp and the signID value. The
     * callback runs on an OkHttp thread and gets (false, "") on network failure, bad JSON or
     * success=false.
     */
    public void emailUserID(String email, EmailUserIDInterface emailUserIDInterface) {
        Random random = new Random();
        int rdm1 = random.nextInt(8999) + 1000;
        String str1 = String.valueOf(System.currentTimeMillis());
        String uid = str1 + "_" + rdm1;
        String appid = "APP_ID_PLACEHOLDER";
        String channel = "baidu";
        String reqTimeStamp = str1;
        String randomStr = signID();
        ArrayList<String> chainArr = new ArrayList<String>();
        chainArr.add(uid);
        chainArr.add(appid);
        chainArr.add(email);
        chainArr.add(channel);
        chainArr.add(reqTimeStamp);
        chainArr.add(randomStr);
        String sign = ReqManager.getInstance().reqSign(chainArr);

// 表单提交
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", uid);
        formBody.add("appid", appid);
        formBody.add("email", email);
        formBody.add("channel", channel);
        formBody.add("reqTimeStamp", reqTimeStamp);
        formBody.add("sign", sign);
// 发送
        FormBody requestBody = formBody.build();
        Request.Builder builder = new Request.Builder()
                .url(ReqManager.getInstance().chargeUrl() + "check/getuid")
                .post(requestBody);
        Request request = builder.build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("UserIDManager", "onFailure - emailUserID");
                e.printStackTrace();
                emailUserIDInterface.callback(false, "");
            }
            @Override
            public void onResponse(Call call, Response response) {
                String data = getResponseBody(response);
                Log.i("UserIDManager", "onResponse: emailUserID - " + data);
                try {
                    Gson gson = new Gson();
                    TempUserIDData tempUserIDData = gson.fromJson(data, TempUserIDData.class);
                    if (tempUserIDData.success) {
                        emailUserIDInterface.callback(true, tempUserIDData.uid);
                    } else {
                        emailUserIDInterface.callback(false, "");
                    }
                } catch (Exception e) {
                    emailUserIDInterface.callback(false, "");
                }
            }
        });
    }

    /**
     * userID is the server uid on success and "" whenever success is false.
     */
    public interface EmailUserIDInterface {
        void callback(boolean success, String userID);
    }

    /**
     * flagData is the parsed reply on success and null otherwise.
     */
    public interface ModifyIDInterface {
        void callback(boolean success, ModifyIDData flagData);
    }

    /**
     * flag is the raw server string on success and "" on failure; requestUserID maps it to
     * mModifyIDFlag.
     */
    public interface UserIDFlagInterface {
        void callback(boolean success, String flag);
    }
}
