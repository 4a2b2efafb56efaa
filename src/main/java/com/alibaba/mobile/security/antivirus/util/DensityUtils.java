/*
 * Converts dp to pixels using the app-wide context's density, adding 0.5 so that casting to int
 * rounds; for example, 3 dp at density 1.5 gives 5.0.
 */
package com.alibaba.mobile.security.antivirus.util;

import com.alibaba.mobile.security.common.AppContext;

public class DensityUtils {

    public static float dpToPx(final float dp) {
        return dp
                * AppContext.getContext().getResources()
                .getDisplayMetrics().density + 0.5f;
    }
}
