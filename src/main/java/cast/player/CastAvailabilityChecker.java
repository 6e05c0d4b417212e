package cast.player;

import android.content.Context;
import android.util.Log;

import n5.b_2;

import ads.ima.CastChecker;

import s5.f_2;

public final class CastAvailabilityChecker implements CastChecker {
    @Override
    public final boolean isCastAvailable(Context context) {
        // Any RuntimeException from either call reports cast as unavailable, even after the first
        // check passed.
        try {
            boolean isAvailable = f_2.f().g(context) == 0;
            b_2.e(context);
            return isAvailable;
        } catch (RuntimeException e) {
            Log.w("JW Player", "Cast API not available");
            return false;
        }
    }
}
