package com.cyvatix.childdraw.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.TestUtil;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.childdraw.android.util.SubscribeDialog;
import com.cyvatix.childdraw.android.util.SubscribeManager;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;
import com.cyvatix.pymanager.PYManager;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchingResolvesTheUserIdSendsTheLanguageAndShowsTheSubscriptionDialog() throws Exception {
        TestUtil.reset(UserIDManager.class, SubscribeManager.class, PYManager.class, CDConfig.class);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"flag\":\"1\"}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("charge.url", "http://127.0.0.1:" + server.getPort() + "/index.php/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            TestUtil.idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
            assertEquals("requestUserID: type 1 - " + UserIDManager.getOldUserID(),
                    ShadowLog.getLogsForTag("MainActivity").get(0).msg);
            assertTrue(TestUtil.unity().get(0).endsWith("{\"numStr\":\"appLanguage\",\"type\":\"0\"}"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof SubscribeDialog && dialog.isShowing());
            assertEquals("¥6.00", ((TextView) dialog.findViewById(R.id.sd_text_view_price_week)).getText().toString());
        } finally {
            server.shutdown();
            System.clearProperty("charge.url");
        }
    }
}
