/*
 * Launches the app from its real launch intent under Robolectric and checks the launch path, a
 * confirmed purchase and two failing purchases. setUp clears the singletons, queues one JSON reply
 * on a local mock charge server and points the app at it. Purchase outcomes are chosen with
 * PYManager.setPayAnswer and TestUtil.answerPaid before a plan button is clicked. Results are read
 * from toasts, the Unity log messages and the dialog's views.
 */
package com.cyvatix.childdraw.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.TestUtil;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.childdraw.android.util.SubscribeDialog;
import com.cyvatix.childdraw.android.util.SubscribeManager;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;
import com.cyvatix.pymanager.PYManager;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        // Singletons survive between tests in the same process, so without this a user ID or
        // config from an earlier test would carry over.
        TestUtil.reset(UserIDManager.class, SubscribeManager.class, PYManager.class, CDConfig.class);
        mServer = new MockWebServer();
        // Only one reply is queued, enough for one request to the charge server.
        mServer.enqueue(new MockResponse().setBody("{\"success\":true,\"flag\":\"1\"}"));
        TestUtil.startChargeServer(mServer);
    }

    @After
    public void tearDown() throws Exception {
        // Also clears charge.url so later tests go back to the default address.
        TestUtil.stopChargeServer(mServer);
    }

    /** Starts the app from its launch intent and returns the subscription dialog it shows. */
    private static Dialog launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher is still MainActivity, so the rest tests what a user
        // actually starts.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The user-ID callback's log line marks the end of launch; idleUntil loops the main looper
        // until it appears, for about 5 s at most.
        TestUtil.idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchingResolvesTheUserIdSendsTheLanguageAndShowsTheSubscriptionDialog() throws Exception {
        Dialog dialog = launch();
        assertEquals("requestUserID: type 1 - " + UserIDManager.getOldUserID(),
                ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        // The language message must be the first sent to Unity; the default test locale yields
        // type 0.
        assertTrue(TestUtil.unity().get(0).endsWith("{\"numStr\":\"appLanguage\",\"type\":\"0\"}"));
        assertTrue(dialog instanceof SubscribeDialog && dialog.isShowing());
        assertEquals("¥6.00", ((TextView) dialog.findViewById(R.id.sd_text_view_price_week)).getText().toString());
    }

    @Test
    public void aConfirmedPurchaseIsReportedToUnityAndRefreshesTheDialog() throws Exception {
        Dialog dialog = launch();
        // Both answers are set before the click: payment succeeds, and the re-check reports a paid
        // subscription starting at 1700000000 s.
        PYManager.getInstance().setPayAnswer(true);
        TestUtil.answerPaid();
        dialog.findViewById(R.id.sd_button_year).performClick();
        TestUtil.idleUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // Three messages: language at launch, then subscription state, then unlock; fromTime is
        // the answer's 1700000000 s given in milliseconds.
        assertEquals(3, TestUtil.unity().size());
        assertTrue(TestUtil.unity().get(1).contains("\"type\":\"1\",\"state\":\"2\",\"fromTime\":\"1700000000000\""));
        assertTrue(TestUtil.unity().get(2).contains("appUnlockTemplate"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sd_bg_top_style1).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sd_button_restore_bg).getVisibility());
    }

    @Test
    public void aPurchaseNotDoneOrNotConfirmedFailsAndSendsNothing() throws Exception {
        Dialog dialog = launch();
        // No pay answer was set, so payment fails and one idle is enough for the failure toast.
        dialog.findViewById(R.id.sd_button_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Payment now succeeds but no paid subscription answer was set, so the re-check fails: no
        // toast within 8 s of looper time, the failure toast by 10 s.
        PYManager.getInstance().setPayAnswer(true);
        dialog.findViewById(R.id.sd_button_month).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        // Only the launch language message was sent; neither failure reached Unity or changed the
        // header.
        assertEquals(1, TestUtil.unity().size());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sd_bg_top_style0).getVisibility());
    }
}
