/*
 * Sends the user-ID report to the charge server as a signed form POST over one shared OkHttp
 * client. reportID builds the signature chain (uid, appid, timestamp, then the signing key),
 * hashes it with reqSign, and posts uid, appid, timestamp and sign to chargeUrl plus
 * check/reportid. The answer comes back later through ReportIDInterface.
 */
package com.cyvatix.childdraw.android.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Signs the charge server's requests and holds its address, the system property charge.url.
 */
public class ReqManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance; the
     * tests' reset helper clears a field by this name.
     */
    private static volatile ReqManager instance;
    /**
     * One client for every call, so connections and threads are shared.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public static ReqManager getInstance() {
        if (instance == null) {
            synchronized (ReqManager.class) {
                if (instance == null) {
                    instance = new ReqManager();
                }
            }
        }
        return instance;
    }

    private ReqManager() {

    }

    public String chargeUrl() {
        // Read on each call, so setting charge.url redirects later requests; the value must end
        // with a slash because paths are appended directly.
        return System.getProperty("charge.url", "https://charge.example/index.php/");
    }

    /**
     * The app's signing key: it goes into each sign, never into a form.
     */
    public String signID() {
        return "SIGN_KEY_PLACEHOLDER";
    }

    /**
     * Hex MD5 of the chain's values joined in order.
     */
    public String reqSign(ArrayList<String> chainArr) {
        // Values are joined with no separator, so order matters and ["ab","c"] hashes the same as
        // ["a","bc"].
        StringBuilder builder = new StringBuilder();
        for (String str : chainArr) {
            builder.append(str);
        }
        return DMEncryptUtils.encryptMD5ToString(builder.toString());
    }

    /**
     * Reports the user ID. The callback runs on the OkHttp thread with the reply's success, and
     * false on any failure.
     */
    public void reportID(String userID, ReportIDInterface reportIDInterface) {
        String appid = "APP_ID_PLACEHOLDER";
        // The same timestamp string goes into the form and the chain, so both must stay equal.
        String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        ArrayList<String> chainArr = new ArrayList<String>();
        chainArr.add(userID);
        chainArr.add(appid);
        chainArr.add(reqTimeStamp);
        // Chain order is uid, appid, timestamp, key; changing it changes every sign.
        chainArr.add(signID());

        FormBody requestBody = new FormBody.Builder()
                .add("uid", userID)
                .add("appid", appid)
                .add("reqTimeStamp", reqTimeStamp)
                .add("sign", reqSign(chainArr))
                .build();
        Request request = new Request.Builder()
                .url(chargeUrl() + "check/reportid")
                .post(requestBody)
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp thread, not the caller's.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("ReqManager", "onFailure - reportID");
                reportIDInterface.callback(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String data = response.body().string();
                    Log.i("ReqManager", "onResponse: reportID - " + data);
                    // optBoolean gives false when success is missing or not a boolean; a body that
                    // is not JSON throws into the catch below, which also reports false.
                    reportIDInterface.callback(new JSONObject(data).optBoolean("success"));
                } catch (Exception e) {
                    reportIDInterface.callback(false);
                }
            }
        });
    }

    public interface ReportIDInterface {
        void callback(boolean success);
    }
}
