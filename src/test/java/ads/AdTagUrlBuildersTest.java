/*
 * Checks the ad tag URL builders under Robolectric by prefixes and fragments rather than whole
 * URLs, so the order of parameters outside the checked fragments is free to change. Device values
 * come from default shared preferences or from GlobalContext, which the SpotX tests install as the
 * application through @Config.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obrivia.communityconnect.utils.GlobalContext;

/** The ad tag URL builders: URLs built from the tag's and the device's values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdTagUrlBuildersTest {

    @Test
    public void vastUrlCarriesUnitPodAndLivePrefix() {
        // The asserts tie the arguments to the query: 2 gives pod, 4 gives pmad, 60000 gives pmxd,
        // and true selects the live path.
        String url = new VastUrlBuilder().buildUrl("News_Unit", 2, 4, 60000, true);
        assertTrue(url, url.startsWith("https://pubads.g.doubleclick.net/gampad/live/ads?iu=/YOUR_AD_MANAGER_NETWORK_CODE/News_Unit&"));
        assertTrue(url, url.contains("&pmxd=60000&pmad=4&pod=2&"));
    }

    @Test
    public void vastUrlKeepsDefaultsForEmptyValues() {
        // Empty or out-of-range values fall back: the empty unit gives Web_Vast_Ad, 0 ads give
        // pmad=3, -5 gives pmxd=90000, and false keeps the on-demand path.
        String url = new VastUrlBuilder().buildUrl("", 1, 0, -5, false);
        assertTrue(url, url.startsWith("https://pubads.g.doubleclick.net/gampad/ads?iu=/YOUR_AD_MANAGER_NETWORK_CODE/Web_Vast_Ad&"));
        assertTrue(url, url.contains("&pmxd=90000&pmad=3&pod=1&"));
    }

    @Test
    public void inMobiUrlReadsDeviceValues() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the builder below sees the values; dnt true comes out as
        // lmt=1.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ifa", "ifa-123").putBoolean("dnt", true).commit();
        // Width and height are read from the display rather than fixed, so the test holds for any
        // emulated screen size.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String url = new InMobiUrlBuilder(context).buildUrl();
        assertTrue(url, url.startsWith("https://vast.w.inmobi.com/showad?plid=YOUR_INMOBI_PLACEMENT_ID&gpid=ifa-123&lmt=1&w="
                + metrics.widthPixels + "&h=" + metrics.heightPixels + "&protocols=2,3,5,6&name=Sample+Media&"));
        assertTrue(url, url.endsWith("&tp=JWPlayer&tpv=8.0"));
    }

    @Test
    @Config(application = GlobalContext.class)
    public void spotXUrlCarriesDeviceValuesAndPods() {
        GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
        // The saved ifa and dnt show up as device[ifa]=ifa-9 and device[dnt]=0, the host address
        // as ip_addr.
        app.saveDeviceIds("ifa-9", "0");
        app.saveUserHostAddress("10.0.0.5");
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Here 3, 90 and 30 become pod[size], pod[max_pod_dur] and pod[max_ad_dur]; geo comes out
        // as 0.0 and the player height as half the screen width.
        String url = SpotXTagBuilder.getInstance().buildTagUrl(app, app, "2", "spot-1", 3, 90, 30);
        assertTrue(url, url.startsWith("https://search.spotxchange.com/vast/3.0/spot-1?VPAID=js&app[name]=Sample+Media&"));
        assertTrue(url, url.contains("&device[ifa]=ifa-9&pod[size]=3&pod[max_pod_dur]=90&pod[max_ad_dur]=30&device[dnt]=0&ip_addr=10.0.0.5&"));
        assertTrue(url, url.contains("&device[geo][lat]=0.0&device[geo][lon]=0.0&"));
        assertTrue(url, url.endsWith("&player_width=" + width + "&player_height=" + (width / 2) + "&media_transcoding=low"));
    }

    @Test
    @Config(application = GlobalContext.class)
    public void spotXWithoutPodsUsesVast2AndDropsPodParameters() {
        GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // With zero pods every pod parameter is dropped, the VAST 2.00 path is used and the full
        // screen height is reported.
        String url = SpotXTagBuilder.getInstance().buildTagUrl(app, app, "", "spot-2", 0, 0, 30);
        assertTrue(url, url.startsWith("https://search.spotxchange.com/vast/2.00/spot-2?"));
        assertFalse(url, url.contains("pod["));
        assertTrue(url, url.contains("&player_height=" + height + "&"));
    }
}
