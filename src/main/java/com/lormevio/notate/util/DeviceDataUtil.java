/*
 * Scales a dp length by the display density and rounds it: 4 dp at density 2.75 gives 11 px.
 */
package com.lormevio.notate.util;

import android.content.Context;

public final class DeviceDataUtil {
    private DeviceDataUtil() {
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
