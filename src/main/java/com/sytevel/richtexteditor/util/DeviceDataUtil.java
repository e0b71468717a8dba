/*
 * Converts density-independent pixels to pixels with the display's density.
 */
package com.sytevel.richtexteditor.util;

import android.content.Context;
import android.util.TypedValue;

public class DeviceDataUtil {
    /**
     * Density-independent pixels to pixels on this device.
     */
    public static float calculateDpiToPx(Context context, int dp) {
        // For dip, applyDimension multiplies by the display density: 16 dp at density 2.0 gives
        // 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
