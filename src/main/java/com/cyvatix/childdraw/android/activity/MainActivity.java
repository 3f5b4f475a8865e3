/*
 * Starts the app and handles subscription purchases. On creation it asks for the user ID, sends
 * the language to Unity, starts a subscription check and shows the subscription dialog with itself
 * as listener. A pay button lands in subscribeDialogPayAction, which takes the goods item held by
 * SubscribeManager and pays through PYManager. On success it asks SubscribeManager again, then
 * sends the state and unlock messages and refreshes the dialog. Each failure path shows a failure
 * toast and sends nothing to Unity.
 */
package com.cyvatix.childdraw.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyvatix.childdraw.android.BaseActivity;
import com.cyvatix.childdraw.android.util.SubscribeDialog;
import com.cyvatix.childdraw.android.util.SubscribeManager;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;
import com.cyvatix.pymanager.PYGoodsItem;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYPayCallbackListener;

/**
 * The launcher: resolves the user ID, tells Unity the language, runs the subscription check and
 * shows the subscription dialog, whose pay buttons it answers by buying the plan.
 */
public class MainActivity extends BaseActivity implements SubscribeDialog.SubscribeDialogListener {

    private static final String TAG = "MainActivity";

    private SubscribeDialog mSubscribeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserIDManager.getInstance().requestUserID(new UserIDManager.UserIDInterface() {
            @Override
            public void callBack(int type, String userID) {
                // The callback only logs; MainActivityTest waits for this log line to know launch
                // has finished.
                Log.i(TAG, "requestUserID: type " + type + " - " + userID);
            }
        });
        SubscribeManager.getInstance().sendAppLanguageMessage();
        SubscribeManager.getInstance().vipFlag(0, 0);
        mSubscribeDialog = new SubscribeDialog(this);
        // The listener is set before show, so the first pay click already reaches this activity.
        mSubscribeDialog.mListener = this;
        mSubscribeDialog.show();
    }

    /**
     * Buys the plan (0 week, 1 month, 2 year) through billing, then confirms it with the
     * subscription check before Unity is told and the dialog refreshed.
     */
    @Override
    public void subscribeDialogPayAction(int type) {
        SubscribeManager manager = SubscribeManager.getInstance();
        PYGoodsItem goodsItem;
        switch (type) {
            case 0:
                goodsItem = manager.mGoodsItemWeek;
                break;
            case 1:
                goodsItem = manager.mGoodsItemMonth;
                break;
            // Any type other than 0 or 1 falls to the year plan.
            default:
                goodsItem = manager.mGoodsItemYear;
                break;
        }
        // The chosen item must already be filled in SubscribeManager, since its goodsID is read
        // before any payment starts.
        PYManager.getInstance().pyPay(goodsItem.goodsID, new PYPayCallbackListener() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    // Payment success alone is not enough: the subscription check runs again and
                    // only its answer decides. In MainActivityTest a paid purchase without a
                    // confirming answer shows the failure toast after more than 8 s of looper
                    // time.
                    SubscribeManager.getInstance().vipFlag(0, 3, new SubscribeManager.VipListener() {
                        @Override
                        public void callback(boolean isSubscribe) {
                            if (isSubscribe) {
                                // MainActivityTest expects this state message before the unlock
                                // message, right after the launch language message.
                                SubscribeManager.getInstance().sendAppSubscribeStateMessage(1, 1);
                                SubscribeManager.getInstance().sendAppUnlockTemplateMessage();
                                // Switches the dialog to its purchased look: the tests see the
                                // purchased header shown and the restore button hidden.
                                mSubscribeDialog.updatePageDate();
                                Toast.makeText(MainActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(MainActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
