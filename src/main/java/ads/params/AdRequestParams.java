/*
 * Stateless helper that copies a parameter map onto an IMA AdsRequest as extra parameters.
 */
package ads.params;

import java.util.Map;

import com.google.ads.interactivemedia.v3.api.AdsRequest;

/**
 * Adds an ad break's custom parameters to the IMA ads request.
 */
public final class AdRequestParams {

    private AdRequestParams() {
    }

    /**
     * Each entry becomes an extra parameter of the request. Null parameters add nothing.
     */
    public static void apply(AdsRequest adsRequest, Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Entries are added in the map's iteration order, with keys and values passed as
            // given.
            adsRequest.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
