package ads.ima;

/**
 * Interface definition for a callback to be invoked when the Ad scheduler status changes.
 */
public interface AdsCallback {

    /**
     * Called when a new Ad experience starts.
     */
    void onAdsStart();

    /**
     * Called when an Ad experience ends.
     */
    void onAdsEnded();
}
