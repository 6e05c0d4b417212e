/*
 * Decides whether a license tier may use each premium feature, and writes an error to the Android
 * log for every failed check. A static map, filled once when the class loads, holds the allowed
 * tiers for each Feature. validateLicense and isFeatureAllowed both read that map through
 * isTierAllowed. getRequiredFeatures works out from a PlayerConfig which features a playback setup
 * needs, and each of those can then be checked with isFeatureAllowed. Failed checks only log;
 * nothing here throws on a refused tier.
 */
package app.license;

import android.content.Context;
import android.util.Log;

import com.obrivia.communityconnect.R;

import ads.stream.AdTracker;
import config.PlayerConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import playlist.Segment;

/**
 * Checks license tiers against the features they allow. Features or licenses
 * that are not allowed are reported with an error message in the log.
 */
public final class LicenseManager {

    // a hash map of features with the license tiers allowed per feature
    private final static HashMap<Feature, LicenseTier[]> tiersByFeature = new HashMap<>();

    static {
        // Configure license tiers/features allowed
        for (Feature feature : Feature.values()) {
            // All six Feature constants are listed, so each one gets the same five tiers. A
            // constant left out of the switch would have no map entry, and isTierAllowed would
            // then throw a NullPointerException when it iterates the null array.
            switch (feature) {
                case SETUP:
                case DRM:
                case RECOMMENDATIONS:
                case IMA_DAI:
                case CASTING:
                case ADS:
                    tiersByFeature.put(feature, new LicenseTier[] {
                            LicenseTier.ENTERPRISE,
                            LicenseTier.UNLIMITED,
                            LicenseTier.LEGACY_ADS,
                            LicenseTier.TRIAL,
                            LicenseTier.DEVELOPER
                    });
                    break;
            }
        }
    }

    /**
     * The SETUP check runs first and does not depend on expiry. An INVALID tier with a positive
     * expirationTime also logs the invalid-key error and returns before the expiry check. For
     * example, ENTERPRISE with 1000 logs only the expiration error, TRIAL with 1000 logs nothing,
     * and FREE with 0 logs only the setup error.
     */
    public static void validateLicense(Context context, LicenseTier tier, long expirationTime) {

        if (!isTierAllowed(Feature.SETUP, tier))
            Log.e("LICENSE ERROR", context.getString(R.string.license_error_setup, tier));

        if (tier == LicenseTier.INVALID && expirationTime > 0) {
            Log.e("LICENSE ERROR", context.getString(R.string.license_error_invalid_key));
            return;
        }

        boolean isTierNonExpiring = tier == LicenseTier.TRIAL || tier == LicenseTier.DEVELOPER;
        if (!isTierNonExpiring && expirationTime > 0)
            Log.e("LICENSE ERROR", context.getString(R.string.license_error_expiration));
    }

    public static boolean isFeatureAllowed(Context context, Feature feature, LicenseTier tier) {

        boolean isAllowed = isTierAllowed(feature, tier);
        if (!isAllowed)
            Log.e("LICENSE ERROR", context.getString(R.string.license_error_feature, tier));

        return isAllowed;
    }

    /**
     * This is a linear scan of the feature's tier array. Enum constants are singletons, so == is
     * the right comparison, and a null tier never matches.
     */
    private static boolean isTierAllowed(Feature feature, LicenseTier tier) {

        boolean isTierAllowed = false;
        LicenseTier[] tiers = tiersByFeature.get(feature);
        for (LicenseTier currentTier : tiers) {
            if (currentTier == tier) {
                isTierAllowed = true;
                break;
            }
        }
        return isTierAllowed;
    }

    /**
     * The result is in the order ADS, DRM, IMA_DAI, with each at most once. A config that needs
     * none of them gives an empty array.
     */
    public static Feature[] getRequiredFeatures(PlayerConfig media) {

        // Set when getAdSource() is an AdTracker, so the segment scan below cannot add IMA_DAI a second time.
        boolean endResult = false;

        List<Feature> requiredFeatures = new LinkedList<>();
        if (media.hasAds())
            requiredFeatures.add(Feature.ADS);

        if (media.hasDrm())
            requiredFeatures.add(Feature.DRM);

        if (media.getAdSource() != null && media.getAdSource() instanceof AdTracker) {
            endResult = true;
            requiredFeatures.add(Feature.IMA_DAI);
        }

        // The scan stops at the first segment that has an ad tracker.
        if (!endResult && media.getPlaylist() != null) {
            for (Segment segment : media.getPlaylist()) {
                if (segment.getAdTracker() != null) {
                    requiredFeatures.add(Feature.IMA_DAI);
                    break;
                }
            }
        }

        Feature[] features = new Feature[requiredFeatures.size()];
        return requiredFeatures.toArray(features);
    }
}
