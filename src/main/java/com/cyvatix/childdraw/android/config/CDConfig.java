/*
 * Keeps the app's single shared config object, which Gson fills from JSON. On the first
 * getInstance call it reads a cached .config.json file from external app storage if that file is
 * valid, and otherwise the bundled cd_config.json asset. loadRemoteConfig later downloads a new
 * file over the cache and repeats the same selection on the main thread. mConfigData is a public
 * field that other classes, such as WebActivity, read for page URLs; it is replaced as a whole and
 * never edited in place.
 */
package com.cyvatix.childdraw.android.config;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvatix.childdraw.android.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class CDConfig {

    private static final String TAG = "CDConfig";
    /**
     * initProData or initCacheData reassign this field as a whole, so a reference taken earlier
     * keeps pointing at the old object.
     */
    public CDConfigData mConfigData;
    private final OkHttpClient mClient = new OkHttpClient();
    private File mFile;

    /**
     * volatile so that a thread reading instance sees the fully built object.
     */
    private static volatile CDConfig instance = null;

    public static CDConfig getInstance() {
        // The lock is taken on every call, so concurrent first calls still build only one
        // CDConfig.
        synchronized (CDConfig.class) {
            if (instance == null) {
                instance = new CDConfig();
            }
        }
        return instance;
    }

    private CDConfig() {
        // Runs on the first getInstance call, so MyApplication.mContext must already be set;
        // files[0] is the primary external files directory.
        File[] files = MyApplication.mContext.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        mFile = new File(files[0], ".config.json");
        // Loads synchronously, so mConfigData is assigned before the constructor returns.
        initData();
    }

    public void loadRemoteConfig(String url) {
        // initData runs on both outcomes: after success it parses the new file, and after failure
        // it rereads the unchanged cache.
        download(url, success -> {
            initData();
            if (success) {
                Log.i(TAG, "xxx loadRemoteConfig: yes");
            } else {
                Log.i(TAG, "xxx loadRemoteConfig: no");
            }
        });
    }

    /**
     * A valid cache takes precedence over the bundled asset. Any exception while reading or
     * checking the cache falls back to the asset, for example a NullPointerException when an empty
     * file makes Gson return null.
     */
    private void initData() {
        if (mFile.exists()) {
            try {
                initCacheData();
            } catch (Exception e) {
                e.printStackTrace();
                initProData();
            }
        } else {
            initProData();
        }
    }

    /**
     * 使用默认配置
     */
    private void initProData() {
        String json = getProJson();
        mConfigData = new Gson().fromJson(json, CDConfigData.class);
    }

    /**
     * A cache that parses but lacks a field is dropped in favour of the bundled defaults, not
     * merged with them; the cache file stays on disk.
     */
    private void initCacheData() {
        String json = getCacheJson();
        CDConfigData data = new Gson().fromJson(json, CDConfigData.class);
        if (isValidConfig(data)) {
            mConfigData = data;
        } else {
            initProData();
        }
    }

    /**
     * Every one of the 23 fields of CDConfigData must be non-null; an empty string still passes.
     */
    private boolean isValidConfig(CDConfigData data) {
        if (data.subscribeDesc == null) return false;
        if (data.urlPrivacyCN == null) return false;
        if (data.urlPrivacyTC == null) return false;
        if (data.urlTermsCN == null) return false;
        if (data.urlTermsTC == null) return false;
        if (data.urlUserCN == null) return false;
        if (data.urlUserTC == null) return false;
        if (data.shareType == null) return false;
        if (data.shareText == null) return false;
        if (data.shareUrlOppo == null) return false;
        if (data.shareUrlVivo == null) return false;
        if (data.shareUrlXiaomi == null) return false;
        if (data.shareUrlHuawei == null) return false;
        if (data.shareUrlYingyongbao == null) return false;
        if (data.shareUrlWandoujia == null) return false;
        if (data.shareUrlBaidu == null) return false;
        if (data.shareUrlMeizu == null) return false;
        if (data.shareUrl360 == null) return false;
        if (data.shareUrlGoogleplay == null) return false;
        if (data.shareUrlSamsung == null) return false;
        if (data.subscribeFlag == null) return false;
        if (data.rateTitle == null) return false;
        return data.rateDesc != null;
    }

    /**
     * Joining lines without separators is harmless for JSON, because its string values cannot hold
     * raw line breaks. On an IOException it returns whatever was read so far, possibly an empty
     * string.
     */
    private String getProJson() {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager manager = MyApplication.mContext.getAssets();
            // No charset is given, so the platform default applies; on Android that default is
            // UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open("cd_config.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Joins lines the same way as getProJson but decodes the file explicitly as UTF-8. A read
     * failure yields a partial or empty string, which isValidConfig or the catch in initData then
     * handles.
     */
    private String getCacheJson() {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = new FileInputStream(mFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Reports whether download replaced mFile with a fresh body.
     */
    private interface ConfigDownloadCallback {
        void callback(boolean success);
    }

    /**
     * Fetches url asynchronously and overwrites mFile with the body of a successful reply. The
     * callback is posted to the main looper, so initData and writes to mConfigData happen on the
     * main thread.
     */
    private void download(String url, ConfigDownloadCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.callback(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An error status or a body cut off midway leaves the cached config as it was.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] bytes = new byte[0];
                    if (response.body() != null) {
                        bytes = response.body().bytes();
                    }
                    // A successful reply overwrites the cache before any validation, so a
                    // malformed body makes the next initData fall back to the bundled asset
                    // instead of the previous cache.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(mFile))) {
                        sink.write(bytes);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.callback(true);
                        }
                    });
                } catch (Exception e) {
                    // Covers the status IOException thrown above as well as body read and file
                    // write errors.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.callback(false);
                        }
                    });
                }
            }
        });
    }


}
