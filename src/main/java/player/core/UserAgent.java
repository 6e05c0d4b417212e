/*
 * Builds an HTTP user agent string from the app's manifest version name, the OS release, the
 * device model and a build name, followed by a fixed library tag.
 */
package player.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class UserAgent {
    public static String buildUserAgent(Context context) {
        // Rely on the manifest application versionName
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore; noop
        }

        String release = Build.VERSION.RELEASE;
        String codeName = release;
        // Build.VERSION.BASE_OS only exists from API 23, so older devices repeat the release
        // string in the build field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            codeName = Build.VERSION.BASE_OS;
        }

        return  "JW Player SDK for Android/"
                + versionName
                + " (Linux; Android "
                + release
                + "; "
                + Build.MODEL
                + " Build/"
                + codeName
                + ") ExoPlayerLib/2.10.6";
    }
}
