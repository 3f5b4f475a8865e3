package com.cyvatix.childdraw.android.activity;

import android.os.Bundle;
import android.util.Log;

import com.cyvatix.childdraw.android.BaseActivity;
import com.cyvatix.childdraw.android.util.SubscribeDialog;
import com.cyvatix.childdraw.android.util.SubscribeManager;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;

/**
 * The launcher: resolves the user ID, tells Unity the language, runs the subscription check and
 * shows the subscription dialog.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserIDManager.getInstance().requestUserID(new UserIDManager.UserIDInterface() {
            @Override
            public void callBack(int type, String userID) {
                Log.i(TAG, "requestUserID: type " + type + " - " + userID);
            }
        });
        SubscribeManager.getInstance().sendAppLanguageMessage();
        SubscribeManager.getInstance().vipFlag(0, 0);
        new SubscribeDialog(this).show();
    }
}
