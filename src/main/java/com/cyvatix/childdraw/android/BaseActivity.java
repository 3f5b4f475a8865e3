/*
 * Common base for the app's activities; adds nothing to Activity.
 */
package com.cyvatix.childdraw.android;

import android.app.Activity;

public class BaseActivity extends Activity {
}
