/*
 * Captures the package name and a "manufacturer model" device string once, at construction, from
 * the given Context and android.os.Build.
 */
package config;

import android.content.Context;
import android.os.Build;

/**
 * The app and device the player runs in, as the page is told.
 */
public final class ClientInfo {
    public final String packageName;
    public final String device;

    public ClientInfo(Context context) {
        this.packageName = context.getPackageName();
        this.device = Build.MANUFACTURER + " " + Build.MODEL;
    }
}
