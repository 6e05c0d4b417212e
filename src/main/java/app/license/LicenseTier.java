package app.license;

// provides all possible tier list
public enum LicenseTier {
    /**
     * LicenseManager compares tiers only by identity, so constant order carries no rank there.
     */
    INVALID, FREE, PREMIUM, PLATINUM, ENTERPRISE, DEVELOPER, UNLIMITED, TRIAL, LEGACY_ADS
}
