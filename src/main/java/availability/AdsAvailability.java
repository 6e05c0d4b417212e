/*
 * Implementations decide, for a given Context, whether to offer a cast option.
 */
package availability;

import android.content.Context;

/**
 * Tells whether casting can be offered on this device.
 */
public interface AdsAvailability {

    boolean isCastAvailable(Context context);
}
