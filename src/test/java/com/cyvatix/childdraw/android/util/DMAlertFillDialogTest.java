/*
 * Checks DMAlertFillDialog's builder: which views show for the options set, the default texts, and
 * that each button hands the edit text to its listener and dismisses the dialog. The first test
 * builds a full dialog and then one with only a cancel button; the second builds one with nothing
 * set. Views are found by id on the latest shown dialog.
 */
package com.cyvatix.childdraw.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.childdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DMAlertFillDialogTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        // A plain activity is enough to own the dialogs.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsHandTheTypedTextToTheirListenersAndDismiss() {
        // Slot 0 records the cancel listener, slot 1 the done listener, so an unexpected call
        // shows up as a non-null slot.
        String[] got = new String[2];
        new DMAlertFillDialog(mActivity).builder()
                .setTitle("填写邮箱")
                .setEditTextFillHint("邮箱地址")
                .setEditTextFillText("")
                .setCancleButton("", (v, text) -> got[0] = "cancel:" + text)
                .setDoneButton("", (v, text) -> got[1] = text)
                .show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dm_alert_fill_dialog_title);
        EditText edit = dialog.findViewById(R.id.dm_alert_fill_dialog_edit_text);
        Button cancel = dialog.findViewById(R.id.dm_alert_fill_dialog_cancle);
        Button done = dialog.findViewById(R.id.dm_alert_fill_dialog_done);
        assertEquals("填写邮箱", title.getText().toString());
        assertEquals("邮箱地址", edit.getHint().toString());
        // With hint and text set the edit box shows; the last test shows it is gone when neither
        // is set.
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("取消", cancel.getText().toString());
        assertEquals("确定", done.getText().toString());
        // The divider shows with both buttons set and is gone when no button is set.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dm_alert_fill_dialog_line).getVisibility());

        edit.setText("kid@example.com");
        // Done passes the current edit text, not the initial fill text, and does not call the
        // cancel listener.
        done.performClick();
        assertEquals("kid@example.com", got[1]);
        assertNull(got[0]);
        assertFalse(dialog.isShowing());

        new DMAlertFillDialog(mActivity).builder().setEditTextFillText("a")
                .setCancleButton("算了", (v, text) -> got[0] = "cancel:" + text).show();
        Dialog second = ShadowDialog.getLatestDialog();
        Button onlyCancel = second.findViewById(R.id.dm_alert_fill_dialog_cancle);
        assertEquals("算了", onlyCancel.getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.dm_alert_fill_dialog_done).getVisibility());
        // Unlike the empty builder in the next test, a builder with only a cancel button hides the
        // title instead of showing the default one.
        assertEquals(View.GONE, second.findViewById(R.id.dm_alert_fill_dialog_title).getVisibility());
        onlyCancel.performClick();
        assertEquals("cancel:a", got[0]);
        assertFalse(second.isShowing());
    }

    @Test
    public void withNothingSetTheDefaultTitleAndDoneButtonShowAndOnlyDismiss() {
        new DMAlertFillDialog(mActivity).builder().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dm_alert_fill_dialog_title);
        Button done = dialog.findViewById(R.id.dm_alert_fill_dialog_done);
        // With nothing set, the title falls back to 提示 and a done button still appears, which only
        // dismisses.
        assertEquals("提示", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("确定", done.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dm_alert_fill_dialog_edit_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dm_alert_fill_dialog_cancle).getVisibility());
        // No edit box, cancel button or divider appear by default.
        assertEquals(View.GONE, dialog.findViewById(R.id.dm_alert_fill_dialog_line).getVisibility());
        done.performClick();
        assertFalse(dialog.isShowing());
    }
}
