package app.license;

// Features are an enumeration of premium features, each allowed on certain license tiers
public enum Feature {

    /**
     * Each constant needs a case in LicenseManager's static block, or isTierAllowed gets a null
     * array.
     */
    SETUP,

    CASTING,
    ADS,
    DRM,
    RECOMMENDATIONS,
    IMA_DAI
}
