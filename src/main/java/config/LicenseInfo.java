/*
 * Holds one immutable licence tier, which the only constructor fixes to LicenseTier.INVALID.
 */
package config;

import app.license.LicenseTier;

/**
 * The player's licence. No licence key exists, so the tier is the one a player without a key gets,
 * which the licence gate allows no feature.
 */
public final class LicenseInfo {

    public final LicenseTier tier;

    public LicenseInfo() {
        this.tier = LicenseTier.INVALID;
    }
}
