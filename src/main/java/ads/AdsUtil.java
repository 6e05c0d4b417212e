/*
 * Wraps the application context rather than the caller's, so the helper holds no activity; create
 * is the only way to build one.
 */
package ads;

import android.content.Context;

/**
 * Ad helpers bound to the application context; the player factory creates one per player.
 */
public final class AdsUtil {
    private final Context context;

    private AdsUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdsUtil create(Context context) {
        return new AdsUtil(context);
    }
}
