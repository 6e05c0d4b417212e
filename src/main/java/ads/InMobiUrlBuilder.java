/*
 * Builds an InMobi VAST ad-request URL. The constructor fills fixed app and player values, then
 * overwrites the device fields from default shared preferences and the default display. buildUrl
 * only reads these fields, so its result reflects the device state at construction time.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;

public class InMobiUrlBuilder {
    private String advertisingId;
    private String appName;
    private String baseUrl;
    private String bundle;
    private String category;
    private String coppa;
    private String doNotTrack;
    private String placementId;
    private String playerName;
    private String playerVersion;
    private String protocols;
    private String screenHeight;
    private String screenWidth;
    private String storeUrl;
    private String userAgent;

    public InMobiUrlBuilder(Context context) {
        this.baseUrl = "https://vast.w.inmobi.com/showad";
        this.placementId = "YOUR_INMOBI_PLACEMENT_ID";
        this.userAgent = "";
        this.advertisingId = "";
        this.doNotTrack = "0";
        this.screenWidth = "";
        this.screenHeight = "";
        this.protocols = "2,3,5,6";
        this.appName = "Sample Media";
        this.storeUrl = "https://play.google.com/store/apps/details?id=com.example.samplemedia";
        this.bundle = "com.example.samplemedia";
        this.coppa = "0";
        this.category = "im10-22";
        this.playerName = "JWPlayer";
        this.playerVersion = "8.0";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.userAgent = System.getProperty("http.agent");
        // The advertising ID comes from the "ifa" preference; when that preference is absent this
        // is null and buildUrl writes the text "null" as gpid.
        this.advertisingId = preferences.getString("ifa", null);
        // A stored "dnt" value of true becomes "1", otherwise "0", and is sent as the lmt
        // parameter.
        this.doNotTrack = String.valueOf(preferences.getBoolean("dnt", false) ? 1 : 0);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Full display size in pixels, read once here and not refreshed later.
        display.getMetrics(outMetrics);
        this.screenHeight = String.valueOf(outMetrics.heightPixels);
        this.screenWidth = String.valueOf(outMetrics.widthPixels);
    }

    public String buildUrl() {
        try {
            // Only the text values (name, store URL, bundle, category, player name and version)
            // are URL-encoded; placement ID, advertising ID, flags, sizes and protocols go in as
            // stored.
            String queryParams = "?".concat("plid=" + this.placementId).concat("&gpid=" + this.advertisingId).concat("&lmt=" + this.doNotTrack).concat("&w=" + this.screenWidth).concat("&h=" + this.screenHeight).concat("&protocols=" + this.protocols).concat("&name=" + URLEncoder.encode(this.appName, "UTF-8")).concat("&storeurl=" + URLEncoder.encode(this.storeUrl, "UTF-8")).concat("&bundle=" + URLEncoder.encode(this.bundle, "UTF-8")).concat("&coppa=" + this.coppa).concat("&cat=" + URLEncoder.encode(this.category, "UTF-8")).concat("&tp=" + URLEncoder.encode(this.playerName, "UTF-8")).concat("&tpv=" + URLEncoder.encode(this.playerVersion, "UTF-8"));
            return this.baseUrl.concat(queryParams);
        } catch (Exception e) {
            // Any exception while building, such as from URLEncoder, yields null instead of a URL,
            // so callers must handle null.
            return null;
        }
    }
}
