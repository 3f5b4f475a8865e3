/*
 * Tests WebActivity's document pages against a local server whose replies are held back by a
 * latch. setUp writes a cached config, .config.json in external files, whose six document URLs
 * point at that server, so the activity downloads from it. Each page first shows its bundled asset
 * or an existing cached copy. Once the gate opens, a good download is written to a cache file and
 * loaded, while a failed one leaves the page and the cache as they were.
 */
package com.cyvatix.childdraw.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.TestUtil;
import com.cyvatix.childdraw.android.config.CDConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final MockWebServer mServer = new MockWebServer();
    // Each download waits at the server until the test opens the gate.
    private volatile CountDownLatch mGate = new CountDownLatch(1);
    /**
     * When set, the traditional Chinese user-agreement request gets HTTP 500 and every other
     * request is dropped right after it is read.
     */
    private volatile boolean mFail = false;

    @Before
    public void setUp() throws Exception {
        // Drops the config singleton so the config written below is read afresh.
        TestUtil.reset(CDConfig.class);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Blocks the server thread, so each page's first load is checked before any reply
                // can arrive.
                mGate.await();
                if (mFail && request.getPath().equals("/urlUserTC")) {
                    return new MockResponse().setResponseCode(500).setBody("error");
                } else if (mFail) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                return new MockResponse().setBody("fresh " + request.getPath());
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        JSONObject config = TestUtil.bundledConfig();
        for (String key : new String[]{"urlPrivacyCN", "urlPrivacyTC", "urlTermsCN", "urlTermsTC", "urlUserCN", "urlUserTC"}) {
            config.put(key, "http://127.0.0.1:" + mServer.getPort() + "/" + key);
        }
        // Starting from the bundled config keeps every key, which CDConfigTest shows a cached
        // config needs to be used.
        TestUtil.write(TestUtil.externalFile(".config.json"), config.toString());
    }

    @After
    public void tearDown() throws Exception {
        // Releases any request still waiting at the gate before the server shuts down.
        mGate.countDown();
        mServer.shutdown();
    }

    private WebActivity start(int type) {
        // The int extra under "url" picks the document: 1 privacy, 2 terms, 3 user agreement, as
        // both tests show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    @Test
    public void eachDocumentShowsItsBundledPageThenTheDownloadedCopyAndBackCloses() throws Exception {
        String[][] docs = {{"隐私政策", "privacy_cn", "urlPrivacyCN"}, {"服务条款", "term_cn", "urlTermsCN"},
                {"用户协议", "user_agreement_cn", "urlUserCN"}};
        for (int i = 0; i < docs.length; i++) {
            // A new latch for each page, since the previous one is already open.
            mGate = new CountDownLatch(1);
            WebActivity activity = start(i + 1);
            assertEquals(docs[i][0], ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
            assertEquals("file:///android_asset/" + docs[i][1] + ".html", web(activity).getLastLoadedUrl());

            mGate.countDown();
            // The cache file is the asset name plus _211012.html in external files.
            File cache = TestUtil.externalFile(docs[i][1] + "_211012.html");
            String cacheUrl = "file://" + cache.getAbsolutePath();
            // Waits until the web view reloads from the cache file, that is, until the download
            // was saved and loaded.
            TestUtil.idleUntil(() -> cacheUrl.equals(web(activity).getLastLoadedUrl()));
            assertEquals(cacheUrl, web(activity).getLastLoadedUrl());
            assertEquals("fresh /" + docs[i][2], TestUtil.read(cache));

            // The back button finishes the activity.
            activity.findViewById(R.id.web_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalChineseShowsItsCachedCopyAndAFailedDownloadKeepsEachPage() throws Exception {
        mFail = true;
        File cache = TestUtil.externalFile("privacy_tc_211012.html");
        // Only privacy has a cached copy, so only that page starts from the cache; the others
        // start from their _tc assets.
        TestUtil.write(cache, "old");
        WebActivity privacy = start(1);
        WebActivity terms = start(2);
        WebActivity user = start(3);
        assertEquals("file://" + cache.getAbsolutePath(), web(privacy).getLastLoadedUrl());
        assertEquals("file:///android_asset/term_tc.html", web(terms).getLastLoadedUrl());

        // The single shared latch releases all three held requests at once.
        mGate.countDown();
        HashSet<String> paths = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // takeRequest blocks until each of the three downloads has reached the server, in
            // whatever order.
            paths.add(mServer.takeRequest().getPath());
        }
        long end = System.currentTimeMillis() + 500;
        // Loops for another half second of wall time so callbacks from the failed downloads can
        // run before checking that nothing changed.
        TestUtil.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(new HashSet<>(Arrays.asList("/urlPrivacyTC", "/urlTermsTC", "/urlUserTC")), paths);
        assertEquals("file://" + cache.getAbsolutePath(), web(privacy).getLastLoadedUrl());
        // The failed privacy download left the cached file untouched.
        assertEquals("old", TestUtil.read(cache));
        assertEquals("file:///android_asset/term_tc.html", web(terms).getLastLoadedUrl());
        // Both kinds of failure, the 500 for the user agreement and the dropped connections for
        // the rest, keep the page already shown.
        assertEquals("file:///android_asset/user_agreement_tc.html", web(user).getLastLoadedUrl());
    }
}
