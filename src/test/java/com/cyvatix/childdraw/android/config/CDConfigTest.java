/*
 * Checks where CDConfig gets its settings: the bundled assets/cd_config.json, a cached
 * .config.json in external files, and a remote JSON file. A remote config that loads replaces the
 * values and is written to the cache; one that fails leaves them and logs a "no" line. A cached
 * file is used only if it parses and has every key; otherwise the bundled values stay.
 */
package com.cyvatix.childdraw.android.config;

import static org.junit.Assert.assertEquals;

import com.cyvatix.childdraw.android.TestUtil;

import java.io.File;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CDConfigTest {

    private File mCache;

    @Before
    public void setUp() throws Exception {
        // Drops the singleton so getInstance reads the files again in each test.
        TestUtil.reset(CDConfig.class);
        mCache = TestUtil.externalFile(".config.json");
    }

    @Test
    public void bundledValuesLoadAndRemoteConfigReplacesThem() throws Exception {
        CDConfig config = CDConfig.getInstance();
        assertEquals("1", config.mConfigData.subscribeFlag);
        assertEquals("https://charge.example/doc/privacy_cn.html", config.mConfigData.urlPrivacyCN);

        MockWebServer server = new MockWebServer();
        // The remote copy differs from the bundle in one key, so that value shows the remote
        // config was applied.
        String remote = TestUtil.bundledConfig().put("urlPrivacyCN", "http://127.0.0.1/p").toString();
        server.enqueue(new MockResponse().setBody(remote));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + server.getPort() + "/config.json";
        config.loadRemoteConfig(url);
        // loadRemoteConfig answers asynchronously; its first CDConfig log line marks that it
        // finished.
        TestUtil.idleUntil(() -> !ShadowLog.getLogsForTag("CDConfig").isEmpty());
        assertEquals("http://127.0.0.1/p", config.mConfigData.urlPrivacyCN);
        assertEquals(remote, TestUtil.read(mCache));

        server.shutdown();
        // The server is down now, so this second load fails.
        config.loadRemoteConfig(url);
        TestUtil.idleUntil(() -> ShadowLog.getLogsForTag("CDConfig").size() == 2);
        assertEquals("xxx loadRemoteConfig: no", ShadowLog.getLogsForTag("CDConfig").get(1).msg);
        assertEquals("http://127.0.0.1/p", config.mConfigData.urlPrivacyCN);
        // A failed load keeps the values from the last good load, not the bundled ones.
        assertEquals("1", config.mConfigData.subscribeFlag);
    }

    @Test
    public void aCachedConfigWinsOnlyWhenItParsesAndHasEveryKey() throws Exception {
        TestUtil.write(mCache, TestUtil.bundledConfig().put("subscribeFlag", "2").toString());
        assertEquals("2", CDConfig.getInstance().mConfigData.subscribeFlag);

        JSONObject missing = TestUtil.bundledConfig().put("subscribeFlag", "2");
        // Dropping one key makes the cache incomplete, so it must be ignored just like text that
        // is not JSON.
        missing.remove("rateDesc");
        for (String bad : new String[]{missing.toString(), "not json"}) {
            TestUtil.write(mCache, bad);
            // Reset each time so the next getInstance reads this cache file afresh.
            TestUtil.reset(CDConfig.class);
            assertEquals("1", CDConfig.getInstance().mConfigData.subscribeFlag);
            assertEquals("给我们一个好评吧", CDConfig.getInstance().mConfigData.rateDesc);
        }
    }
}
