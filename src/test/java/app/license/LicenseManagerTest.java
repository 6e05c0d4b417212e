/*
 * Checks LicenseManager's tier rules. These cover which tiers may use each feature, which tiers
 * may carry an expiration, what an invalid tier reports, and which features a PlayerConfig needs.
 * Errors are observed through the Robolectric log under one tag, and each test asserts the exact
 * messages its own calls logged.
 */
package app.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ads.model.AdBreak;
import ads.model.AdSource;
import ads.stream.AdTracker;
import app.media.Owner;
import config.LicenseInfo;
import config.PlayerConfig;
import playlist.Segment;

/** The licence rules per tier; without a key the player's tier is refused every feature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gathers only the message text of entries logged under the licence error tag, in logging
     * order.
     */
    private static List<String> licenseErrors() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LICENSE ERROR")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void noKeyTierIsRefusedCastingWithTheLicenceError() {
        // A default LicenseInfo carries the INVALID tier. A refused feature logs exactly one error
        // naming that tier.
        assertFalse(LicenseManager.isFeatureAllowed(context, Feature.CASTING, new LicenseInfo().tier));
        assertEquals(Collections.singletonList("This feature is not allowed with the licence tier INVALID"), licenseErrors());
    }

    @Test
    public void paidTiersAllowEveryFeatureAndOthersNone() {
        for (Feature feature : Feature.values()) {
            for (LicenseTier tier : LicenseTier.values()) {
                // Exactly these five tiers allow every feature. Any other tier, INVALID included,
                // is refused all of them. The assertion message names the failing feature and tier
                // pair.
                boolean paid = tier == LicenseTier.ENTERPRISE || tier == LicenseTier.UNLIMITED
                        || tier == LicenseTier.LEGACY_ADS || tier == LicenseTier.TRIAL || tier == LicenseTier.DEVELOPER;
                assertEquals(feature + " " + tier, paid, LicenseManager.isFeatureAllowed(context, feature, tier));
            }
        }
    }

    @Test
    public void expirationIsAnErrorOutsideTrialAndDeveloperTiers() {
        // An expiration of 1000 is accepted silently for TRIAL. The same value on ENTERPRISE logs
        // the expiration error once.
        LicenseManager.validateLicense(context, LicenseTier.TRIAL, 1000L);
        assertTrue(licenseErrors().isEmpty());
        LicenseManager.validateLicense(context, LicenseTier.ENTERPRISE, 1000L);
        assertEquals(Collections.singletonList("The licence key carries an expiration date its tier does not allow"), licenseErrors());
    }

    @Test
    public void invalidTierWithExpirationReportsSetupAndInvalidKeyOnly() {
        // For INVALID the setup and invalid-key errors are logged in that order. The expiration
        // error is not added even though an expiration is given.
        LicenseManager.validateLicense(context, LicenseTier.INVALID, 1000L);
        List<String> expected = new ArrayList<>();
        expected.add("The player cannot be set up with the licence tier INVALID");
        expected.add("The licence key is invalid");
        assertEquals(expected, licenseErrors());
    }

    @Test
    public void requiredFeaturesFollowTheConfig() {
        // Stream ads built from an AdTracker need ADS followed by IMA_DAI. assertArrayEquals also
        // checks that order.
        PlayerConfig streamAds = new PlayerConfig.Builder().playlist(Collections.singletonList(new Segment("https://media.example/a.m3u8")))
                .advertising(new AdTracker("asset-key", "api-key")).build();
        assertArrayEquals(new Feature[] {Feature.ADS, Feature.IMA_DAI}, LicenseManager.getRequiredFeatures(streamAds));

        // Client-side ads from an AdSource need only ADS.
        PlayerConfig imaAds = new PlayerConfig.Builder().playlist(Collections.singletonList(new Segment("https://media.example/a.mp4")))
                .advertising(new AdSource(Owner.VAST, Collections.singletonList(new AdBreak("pre", Owner.VAST, "https://ads.example/vast")))).build();
        assertArrayEquals(new Feature[] {Feature.ADS}, LicenseManager.getRequiredFeatures(imaAds));

        PlayerConfig plain = new PlayerConfig.Builder().playlist(Collections.singletonList(new Segment("https://media.example/a.mp4"))).build();
        // Without advertising the result is an empty array, not null.
        assertEquals(0, LicenseManager.getRequiredFeatures(plain).length);
    }
}
