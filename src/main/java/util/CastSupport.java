/*
 * Looks the cast framework class up by name first, so a build without it returns false before any
 * cast class is touched, then requires Play services to report SUCCESS; any other status gives
 * false.
 */
package util;

import android.content.Context;

/**
 * Whether the Cast framework can be used: its classes are present and Play services is.
 */
public final class CastSupport {
    private CastSupport() {
    }

    public static boolean isSupported(Context context) {
        try {
            Class.forName("com.google.android.gms.cast.framework.CastContext");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }
}
