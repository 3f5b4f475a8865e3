/*
 * Converts point sizes to whole pixels with the application's display metrics.
 */
package com.cyvatix.childdraw.android.util;

import android.util.TypedValue;

import com.cyvatix.childdraw.android.MyApplication;

public class DMAdaptScreenUtils {

    /**
     * Points (1/72 inch) to pixels by the screen's density.
     */
    public static int pt2Px(float ptValue) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 10.6 px gives 11, 10.4 gives 10.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, ptValue,
                MyApplication.mContext.getResources().getDisplayMetrics()) + 0.5f);
    }
}
