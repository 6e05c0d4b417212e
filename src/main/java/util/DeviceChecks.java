/*
 * Reads the UI mode from the system Resources rather than an app Context, keeping only the type
 * bits so night-mode bits don't change the answer.
 */
package util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Facts about the device the player runs on.
 */
public final class DeviceChecks {
    private DeviceChecks() {
    }

    /**
     * True on a TV (UI mode "television").
     */
    public static boolean isTv() {
        int mode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
