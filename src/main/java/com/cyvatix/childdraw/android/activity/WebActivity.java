/*
 * Shows one of three HTML documents in a WebView, chosen by an int extra and by whether the device
 * uses Traditional Chinese. It first loads a bundled asset page. If a cached copy exists in
 * external app storage, that copy replaces the asset page. It then fetches the remote URL read
 * from CDConfig's shared config, overwrites the cache and reloads. onCreate must run initUI before
 * initData, because initData writes to the title view and WebView and sets mFile, which loadUrl
 * and download read.
 */
package com.cyvatix.childdraw.android.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.BaseActivity;
import com.cyvatix.childdraw.android.MyApplication;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.childdraw.android.util.DMUtils;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class WebActivity extends BaseActivity {

    private ImageButton mBtnBack;
    private AdvancedWebView mWebView;
    private TextView mTextViewTitle;
    /**
     * This client is private to the activity; its asynchronous callbacks run on OkHttp worker
     * threads, not on the main thread.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Cache file for the chosen page; initData sets it before loadUrl or download use it.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initUI();
        initData();
        initEvent();
    }

    private void initUI() {
        mBtnBack = findViewById(R.id.web_back);
        mWebView = findViewById(R.id.web_view);
        mTextViewTitle = findViewById(R.id.web_title);
        mWebView.getSettings().setAllowFileAccess(true);
    }

    private void initData() {
        // A missing extra defaults to 1 (privacy page); any value other than 1 or 2, such as 3,
        // falls to the last branch.
        int type = getIntent().getIntExtra("url", 1);
        // files[0] is the primary external files directory, where each cached page is stored.
        File[] files = MyApplication.mContext.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        String url;
        if (type == 1) {
            mTextViewTitle.setText(getString(R.string.web_privacy));
            // Each branch pairs a bundled asset, a remote URL from config and a cache file name by
            // script: Traditional Chinese gets the _tc set and anything else gets the _cn set.
            if (DMUtils.isTraditionalChineseCharacters()) {
                // Loaded at once so something shows while the cache and network are checked.
                mWebView.loadUrl("file:///android_asset/privacy_tc.html");
                url = CDConfig.getInstance().mConfigData.urlPrivacyTC;
                mFile = new File(files[0], "privacy_tc_211012.html");
            } else {
                mWebView.loadUrl("file:///android_asset/privacy_cn.html");
                url = CDConfig.getInstance().mConfigData.urlPrivacyCN;
                mFile = new File(files[0], "privacy_cn_211012.html");
            }
        } else if (type == 2) {
            mTextViewTitle.setText(getString(R.string.web_term));
            if (DMUtils.isTraditionalChineseCharacters()) {
                mWebView.loadUrl("file:///android_asset/term_tc.html");
                url = CDConfig.getInstance().mConfigData.urlTermsTC;
                mFile = new File(files[0], "term_tc_211012.html");
            } else {
                mWebView.loadUrl("file:///android_asset/term_cn.html");
                url = CDConfig.getInstance().mConfigData.urlTermsCN;
                mFile = new File(files[0], "term_cn_211012.html");
            }
        } else {
            mTextViewTitle.setText(getString(R.string.web_agreement));
            if (DMUtils.isTraditionalChineseCharacters()) {
                mWebView.loadUrl("file:///android_asset/user_agreement_tc.html");
                url = CDConfig.getInstance().mConfigData.urlUserTC;
                mFile = new File(files[0], "user_agreement_tc_211012.html");
            } else {
                mWebView.loadUrl("file:///android_asset/user_agreement_cn.html");
                url = CDConfig.getInstance().mConfigData.urlUserCN;
                mFile = new File(files[0], "user_agreement_cn_211012.html");
            }
        }

        // Show the cached copy if there is one, then refresh it from the remote URL
        if (mFile.exists()) {
            // Loading the cache replaces the asset page already in the WebView.
            loadUrl();
        }
        // Runs even when a cache exists; on success the fresh file is reloaded, and on failure the
        // page already shown stays.
        download(url, success -> {
            if (success) {
                loadUrl();
            }
        });
    }

    private void initEvent() {
        mBtnBack.setOnClickListener(view -> finish());
    }

    private void loadUrl() {
        String url = "file://" + mFile.getAbsolutePath();
        mWebView.loadUrl(url);
    }

    /**
     * Reports whether download wrote a fresh copy of the page into mFile.
     */
    private interface HtmlDownloadCallback {
        void callback(boolean success);
    }

    /**
     * Fetches url asynchronously and writes the whole body of a successful reply into mFile. The
     * callback always runs on the main thread, with false on a network failure, an error status or
     * a write exception.
     */
    private void download(String url, HtmlDownloadCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // WebView must be driven from the main thread, so the result is posted there
                // instead of being delivered on the OkHttp thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.callback(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An error status such as 404 or 500 is a failure and leaves the cache as it was.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is read before the file opens, so a connection that drops midway
                    // leaves the older cache whole. Okio.sink(File) opens the file for overwriting, not
                    // appending, so earlier content is replaced.
                    byte[] bytes = new byte[0];
                    if (response.body() != null) {
                        bytes = response.body().bytes();
                    }
                    // try-with-resources closes the sink, which flushes the buffer to disk before
                    // success is posted.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(mFile))) {
                        sink.write(bytes);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.callback(true);
                        }
                    });
                } catch (Exception e) {
                    // Catches both the status IOException thrown above and any read or write
                    // error, and turns each into callback(false).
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
