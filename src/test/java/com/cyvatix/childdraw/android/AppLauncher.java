package com.cyvatix.childdraw.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvatix.childdraw.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of the README's start command, with Robolectric as the phone: the Application is
 * created from the manifest, the launcher activity is started from its launch intent, and the main
 * looper runs for 10 s of app time. Then it prints what the app did: its log lines (the user ID and
 * each message to Unity) and what the subscription dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("MainActivity") || item.tag.equals("Unity")) {
                System.out.println("[app] " + item.tag + ": " + item.msg);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] views = {R.id.sd_text_view_price_week, R.id.sd_text_view_price_month, R.id.sd_text_view_price_year,
                R.id.sd_text_view_top_tip0, R.id.sd_text_view_top_tip1};
        StringBuilder shown = new StringBuilder("[app] dialog showing " + dialog.isShowing() + ":");
        for (int id : views) {
            shown.append(" ").append(app.getResources().getResourceEntryName(id)).append("=")
                    .append(((TextView) dialog.findViewById(id)).getText());
        }
        System.out.println(shown.append(" header=").append(dialog.findViewById(R.id.sd_bg_top_style0).isShown() ? "default" : "purchased"));
    }
}
