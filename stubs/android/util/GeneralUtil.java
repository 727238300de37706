package android.util;

import android.content.res.Resources;

/**
 * Stand-in for the device framework's helper: a device is a tablet when its configuration's
 * smallest width is 600dp or more.
 */
public class GeneralUtil {
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp
                >= TABLET_SMALLEST_WIDTH_DP;
    }
}
