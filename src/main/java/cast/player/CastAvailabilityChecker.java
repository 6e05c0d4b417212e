/*
 * Reports whether casting can be used: Play services must report SUCCESS and the shared
 * CastContext must be obtainable.
 */
package cast.player;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import availability.AdsAvailability;


public final class CastAvailabilityChecker implements AdsAvailability {
    @Override
    public final boolean isCastAvailable(Context context) {
        try {
            boolean isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            // Called only for its exception, since the returned context is discarded; a
            // RuntimeException here makes the result false even after SUCCESS.
            CastContext.getSharedInstance(context);
            return isAvailable;
        } catch (RuntimeException e) {
            Log.w("JW Player", "Cast API not available");
            return false;
        }
    }
}
