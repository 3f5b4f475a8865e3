/*
 * Drives SubscribeDialog on a bare Robolectric activity against the billing stub. It checks the
 * prices and layout the dialog shows, the document links and close button, the pay buttons, and
 * the restore flow under each user-ID type and subscribeFlag. The billing stub posts all of its
 * answers to the main looper, so every step that waits on one is followed by an idle before the
 * assertions read views or toasts. The restore helpers find the progress HUD and the email fill-in
 * dialog through ShadowDialog, using the order in which dialogs were shown.
 */
package com.cyvatix.childdraw.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.TestUtil;
import com.cyvatix.childdraw.android.activity.WebActivity;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;
import com.cyvatix.pymanager.PYManager;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // Clears state the singletons carry over from earlier tests, such as answers set on the
        // billing stub or a changed subscribeFlag.
        TestUtil.reset(SubscribeManager.class, PYManager.class, CDConfig.class, UserIDManager.class);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling after show lets the goods answer, which the billing stub posts to the main looper,
     * reach the dialog before callers read the price views.
     */
    private SubscribeDialog show() {
        SubscribeDialog dialog = new SubscribeDialog(mActivity);
        dialog.show();
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /** Clicks restore and returns the progress HUD that it shows with its label. */
    private Dialog restore(SubscribeDialog dialog) {
        dialog.findViewById(R.id.sd_button_restore).performClick();
        Dialog hud = null;
        // getShownDialogs also lists dialogs that were already dismissed, so the loop keeps the
        // last window holding the restore label, which is the HUD from this click rather than one
        // from an earlier restore.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            ArrayList<View> labels = new ArrayList<>();
            shown.getWindow().getDecorView().findViewsWithText(labels, mActivity.getString(R.string.cd_pay_restore), View.FIND_VIEWS_WITH_TEXT);
            hud = labels.isEmpty() ? hud : shown;
        }
        assertTrue(hud.isShowing());
        return hud;
    }

    /** Types the email into the fill-in dialog and presses done. */
    private static void fill(String email) {
        // The fill-in dialog is expected to be the newest shown dialog, opened by a restore click
        // when no user ID is known.
        Dialog fill = ShadowDialog.getLatestDialog();
        ((EditText) fill.findViewById(R.id.dm_alert_fill_dialog_edit_text)).setText(email);
        fill.findViewById(R.id.dm_alert_fill_dialog_done).performClick();
    }

    @Test
    public void showsPricesAndDefaultHeaderAtTheBottomAndOpensEachDocument() throws Exception {
        SubscribeDialog dialog = show();
        // Each price is expected as the stub's default ppdtype followed by its ppd, e.g. "¥" and
        // "6.00" for goods 304.
        assertEquals("¥6.00", text(dialog, R.id.sd_text_view_price_week));
        assertEquals("¥18.00", text(dialog, R.id.sd_text_view_price_month));
        assertEquals("¥98.00", text(dialog, R.id.sd_text_view_price_year));
        // With no subscription, the default header (style0) is visible and the paid header
        // (style1) is hidden; restoreWithAUserIdReportsWhatBillingAnswers checks the reverse after
        // a paid restore.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.sd_bg_top_style0));
        assertEquals(View.INVISIBLE, visibility(dialog, R.id.sd_bg_top_style1));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.sd_button_restore_bg));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The window is expected to be 555 by 414 pt, converted to pixels by DMAdaptScreenUtils,
        // and pinned to the bottom.
        assertEquals(DMAdaptScreenUtils.pt2Px(555), attributes.width);
        assertEquals(DMAdaptScreenUtils.pt2Px(414), attributes.height);
        assertEquals(Gravity.BOTTOM, attributes.gravity);

        // Privacy, terms and user buttons are expected to pass 1, 2 and 3 as the "url" extra, in
        // array order, which is why i + 1 is asserted.
        int[] documents = {R.id.sd_button_privacy, R.id.sd_button_terms, R.id.sd_button_user};
        for (int i = 0; i < documents.length; i++) {
            // A document click dismisses the dialog, so every pass after the first needs a freshly
            // shown one.
            SubscribeDialog shown = i == 0 ? dialog : show();
            shown.findViewById(documents[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // one its own click started.
            Intent intent = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("url", 0));
            assertFalse(shown.isShowing());
        }
        SubscribeDialog closed = show();
        closed.findViewById(R.id.sd_close).performClick();
        assertFalse(closed.isShowing());

        // Dropping SubscribeManager's loaded plans makes the next show ask billing again;
        // goodsLoadOnlyWhenAllThreePlansArrive shows that, with plans loaded, a request answers
        // true at once, and then the failure toast would not appear.
        TestUtil.reset(SubscribeManager.class);
        PYManager.getInstance().setGoodsAnswer(false, new ArrayList<>());
        show();
        // The toast says roughly "failed to get info, please retry".
        assertEquals("获取信息失败,请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payButtonsHandTheirPlanToTheListener() {
        SubscribeDialog dialog = show();
        // A click before any listener is set is expected not to throw, and it adds nothing because
        // the list is attached afterwards.
        dialog.findViewById(R.id.sd_button_week).performClick();
        List<Integer> plans = new ArrayList<>();
        dialog.mListener = plans::add;
        dialog.findViewById(R.id.sd_button_week).performClick();
        dialog.findViewById(R.id.sd_button_month).performClick();
        dialog.findViewById(R.id.sd_button_year).performClick();
        // Week, month and year hand plans 0, 1 and 2 to the listener, and the dialog stays open
        // after each click.
        assertEquals(Arrays.asList(0, 1, 2), plans);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void restoreWithAUserIdReportsWhatBillingAnswers() {
        // Type 1 counts as having a user ID, so this restore goes to billing without the email
        // dialog that restoreWithoutAUserIdAsksForAnEmailAndLooksItUp sees.
        UserIDManager.getInstance().mUserIDType = 1;
        SubscribeDialog dialog = show();
        Dialog hud = restore(dialog);
        // The billing stub answers unpaid by default. After idling, the HUD is gone, the toast
        // reads "restore failed" and nothing has been sent to Unity.
        idle();
        assertFalse(hud.isShowing());
        assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestUtil.unity().size());

        TestUtil.answerPaid();
        restore(dialog);
        idle();
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        List<String> sent = TestUtil.unity();
        // A successful restore sends the subscription state first and the unlocked templates
        // second.
        assertTrue(sent.get(0).contains("\"numStr\":\"appSubscribeState\""));
        assertTrue(sent.get(1).contains("\"numStr\":\"appUnlockTemplate\""));
        // The tip is expected to show the paid answer's from and to times, each as yyyy/MM/dd in
        // the default time zone, joined by "到".
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        assertEquals(format.format(new Date(1700000000000L)) + "到" + format.format(new Date(1731536000000L)),
                text(dialog, R.id.sd_text_view_top_tip1));
        // A paid state switches to the style1 header and hides the restore button's background.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.sd_bg_top_style1));
        assertEquals(View.INVISIBLE, visibility(dialog, R.id.sd_button_restore_bg));
    }

    @Test
    public void restoreUnderFlagZeroRefreshesAndUnderOtherFlagsFollowsFreeGood() {
        SubscribeDialog dialog = show();
        // subscribeFlag is changed after show, so only the restore click sees it. Under "0",
        // restore refreshes the header text and shows no toast.
        CDConfig.getInstance().mConfigData.subscribeFlag = "0";
        dialog.findViewById(R.id.sd_button_restore).performClick();
        idle();
        assertEquals("您已经购买了订阅项目", text(dialog, R.id.sd_text_view_top_tip0));
        assertEquals(0, ShadowToast.shownToastCount());

        CDConfig.getInstance().mConfigData.subscribeFlag = "3";
        dialog.findViewById(R.id.sd_button_restore).performClick();
        idle();
        // Under "3", the outcome follows TestUtil.setFreeGood: false gives "restore failed", while
        // true gives "restore succeeded" with a type 1, state 2 message and the other header text.
        assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
        TestUtil.setFreeGood(true);
        dialog.findViewById(R.id.sd_button_restore).performClick();
        idle();
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestUtil.unity().get(0).contains("\"type\":\"1\",\"state\":\"2\""));
        assertEquals("您已经好评获得订阅项目", text(dialog, R.id.sd_text_view_top_tip0));
        // getShownDialogs counts every dialog shown in the test, dismissed or not, so a size of 1
        // means none of these restores opened a HUD beside the subscribe dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void restoreWithoutAUserIdAsksForAnEmailAndLooksItUp() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is queued. The takeRequest check below reads the first request, so the
        // rejected and cancelled entries must not have reached the server.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"uid\":\"U1\"}"));
        // Port 0 lets the system choose a free port, which is then put into charge.url for the
        // code under test.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("charge.url", "http://127.0.0.1:" + server.getPort() + "/index.php/");
        try {
            SubscribeDialog dialog = show();
            // An empty string and an address with nothing after the at sign are both expected to
            // be rejected, closing the HUD with the wrong-email toast.
            for (String email : new String[]{"", "kid@"}) {
                Dialog hud = restore(dialog);
                assertEquals(mActivity.getString(R.string.cd_fill_email_title),
                        text(ShadowDialog.getLatestDialog(), R.id.dm_alert_fill_dialog_title));
                fill(email);
                idle();
                assertFalse(hud.isShowing());
                assertEquals(mActivity.getString(R.string.cd_fill_email_wrong), ShadowToast.getTextOfLatestToast());
            }
            Dialog cancelled = restore(dialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.dm_alert_fill_dialog_cancle).performClick();
            idle();
            assertFalse(cancelled.isShowing());
            // Cancelling closes the HUD without a toast, so the count stays at the two wrong-email
            // toasts.
            assertEquals(2, ShadowToast.shownToastCount());

            Dialog hud = restore(dialog);
            fill("kid@example.com");
            // The lookup goes over HTTP, so the test idles repeatedly until the HUD closes instead
            // of idling once.
            TestUtil.idleUntil(() -> !hud.isShowing());
            // Billing still answers unpaid, so even a found uid ends in "restore failed"; the uid
            // and the email are kept regardless.
            assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
            // The form body carries the email URL-encoded, with the at sign as %40.
            assertTrue(server.takeRequest().getBody().readUtf8().contains("email=kid%40example.com"));
            assertEquals("U1", UserIDManager.getInstance().mTempUserID);
            assertEquals("kid@example.com", UserIDManager.getInstance().getEmailCacheInfo());
        } finally {
            server.shutdown();
            // Clearing charge.url keeps later tests from calling the stopped server.
            System.clearProperty("charge.url");
        }
    }
}
