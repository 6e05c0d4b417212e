/*
 * Builds a SpotX VAST tag URL from fixed app values, device data from the Android display and a
 * GlobalContext, and pod limits given by the caller. One lazily created shared instance holds the
 * values as fields. Each buildTagUrl call reruns the setters to overwrite those fields, then
 * concatenates the query string. Failures in encoding, reading the time or parsing the aspect
 * ratio are logged and replaced by empty or fallback values instead of being thrown.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obrivia.communityconnect.utils.GlobalContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class SpotXTagBuilder {
    private String encodedAppName = "";
    private final String sdkVersion = "3.4.0";
    private final String appBundle = "com.example.samplemedia";
    private final String privacyPolicy = "0";
    private String encodedStoreUrl = "";
    private String advertisingId = "";
    private String doNotTrack = "";
    private String ipAddress = "";
    private String encodedUserAgent = "";
    private String latitude = "";
    private String longitude = "";
    private String cacheBuster = "";
    private String playerWidth = "";
    private String playerHeight = "";
    private String spotId = "";

    private SpotXTagBuilder() {
    }

    /**
     * Returns "" when podSize and maxPodDuration are both non-positive, even if maxAdDuration is
     * set, so that value alone cannot switch the URL to VAST 3.0; e.g. (3, 0, 30) gives
     * "&pod[size]=3&pod[max_ad_dur]=30" and (0, 0, 30) gives "".
     */
    private String buildPodParameters(int podSize, int maxPodDuration, int maxAdDuration) {
        String params = "";
        if (podSize <= 0 && maxPodDuration <= 0) {
            return "";
        }
        if (podSize > 0) {
            params = "&pod[size]=" + podSize;
        }
        if (maxPodDuration > 0) {
            params = params + "&pod[max_pod_dur]=" + maxPodDuration;
        }
        if (maxAdDuration > 0) {
            return params + "&pod[max_ad_dur]=" + maxAdDuration;
        }
        return params;
    }

    /**
     * On any failure the field becomes empty, so the URL still carries app[name] with no value.
     */
    private void setEncodedAppName() {
        try {
            this.encodedAppName = URLEncoder.encode("Sample Media", "UTF-8");
            Log.d("SpotXUtil", this.encodedAppName + ", encodedAppName");
        } catch (UnsupportedEncodingException ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setAppName()UnsupportedEncodingException");
            this.encodedAppName = "";
        } catch (Exception ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setAppName()Exception");
            this.encodedAppName = "";
        }
    }

    private void setEncodedStoreUrl() {
        try {
            this.encodedStoreUrl = URLEncoder.encode("https://play.google.com/store/apps/details?id=com.example.samplemedia", "UTF-8");
            Log.d("SpotXUtil", this.encodedStoreUrl + ", encodedURL");
        } catch (UnsupportedEncodingException ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setAppStoreURL()UnsupportedEncodingException");
            this.encodedStoreUrl = "";
        } catch (Exception ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setAppStoreURL()Exception");
            this.encodedStoreUrl = "";
        }
    }

    /**
     * Uses the current time in milliseconds so each URL differs; if that throws, a fixed fallback
     * string is used.
     */
    private void setCacheBuster() {
        try {
            Calendar rightNow = Calendar.getInstance();
            long milliseconds = rightNow.getTimeInMillis();
            this.cacheBuster = String.valueOf(milliseconds);
        } catch (IllegalArgumentException ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setCacheBuster()IllegalArgumentException");
            this.cacheBuster = "1234567890";
        } catch (Exception ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setCacheBuster()Exception");
            this.cacheBuster = "1234567890";
        }
    }

    /**
     * Values from GlobalContext are turned into text with String.valueOf and later inserted into
     * the URL without encoding.
     */
    private void setDeviceInfo(GlobalContext context) {
        this.advertisingId = String.valueOf(context.getDeviceIfa());
        this.doNotTrack = String.valueOf(context.getDeviceDnt());
    }

    private void setGeoCoordinates(GlobalContext context) {
        this.latitude = String.valueOf(context.getDefaultLocation().latitude);
        this.longitude = String.valueOf(context.getDefaultLocation().longitude);
    }

    /**
     * Width is always the display width; height is the width divided by the parsed aspect ratio
     * and truncated to int, e.g. width 1080 and ratio "1.5" give 720.
     */
    private void setScreenWidthHeight(Context context, String videoAspectRatio) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;
        Log.d("SpotXUtil", width + ", width");
        this.playerWidth = String.valueOf(width);
        Log.d("SpotXUtil", videoAspectRatio + ", videoAspectRatio");
        try {
            // An empty or null ratio, or one that does not parse as a number, falls back to the
            // full display height.
            if (!TextUtils.isEmpty(videoAspectRatio)) {
                double doubleWidth = width;
                // A ratio of "0" divides to infinity, which the int cast turns into 2147483647.
                double doubleHeight = doubleWidth / Double.valueOf(videoAspectRatio).doubleValue();
                Log.d("SpotXUtil", doubleHeight + ", doubleHeight");
                this.playerHeight = String.valueOf((int) doubleHeight);
                return;
            }
            Log.w("SpotXUtil", "videoAspectRatio is null");
            this.playerHeight = String.valueOf(height);
            Log.d("SpotXUtil", height + ", null_height");
        } catch (NumberFormatException ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setScreenWidthHeight()NumberFormatException");
            this.playerHeight = String.valueOf(height);
            Log.d("SpotXUtil", height + ", nfe_height");
        } catch (Exception ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setScreenWidthHeight()Exception");
            this.playerHeight = String.valueOf(height);
            Log.d("SpotXUtil", height + ", e_height");
        }
    }

    /**
     * When the http.agent property is unset, encode receives null and throws, and the general
     * catch turns that into an empty user agent.
     */
    private void setEncodedUserAgent() {
        try {
            String userAgent = System.getProperty("http.agent");
            this.encodedUserAgent = URLEncoder.encode(userAgent, "UTF-8");
            Log.d("SpotXUtil", this.encodedUserAgent + ", encodedUserAgent");
        } catch (UnsupportedEncodingException ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setUserAgent()UnsupportedEncodingException");
            this.encodedUserAgent = "";
        } catch (Exception ex) {
            Log.w("SpotXUtil", ex.getMessage() + ", setUserAgent()Exception");
            this.encodedUserAgent = "";
        }
    }

    /**
     * Stored as returned and later inserted into the URL without URL encoding.
     */
    private void setIpAddress(GlobalContext context) {
        this.ipAddress = context.getUserHostAddress();
    }

    /**
     * Creates the shared instance on first use; the synchronized method and the inner block both
     * lock the class monitor, so concurrent first calls get the same object.
     */
    public static synchronized SpotXTagBuilder getInstance() {
        SpotXTagBuilder spotXTagBuilder;
        synchronized (SpotXTagBuilder.class) {
            if (instance == null) {
                instance = new SpotXTagBuilder();
            }
            spotXTagBuilder = instance;
        }
        return spotXTagBuilder;
    }

    /**
     * Set lazily by getInstance and then returned to every caller; no shown code resets it.
     */
    private static SpotXTagBuilder instance = null;

    /**
     * All setters must finish before the concatenation reads their fields; spotId, advertising ID,
     * do-not-track, IP address and coordinates are inserted without encoding.
     */
    public String buildTagUrl(Context context, GlobalContext globalContext, String videoAspectRatio, String spotId, int podSize, int maxPodDuration, int maxAdDuration) {
        this.spotId = spotId;
        setEncodedAppName();
        setEncodedUserAgent();
        setEncodedStoreUrl();
        setDeviceInfo(globalContext);
        setIpAddress(globalContext);
        setGeoCoordinates(globalContext);
        setCacheBuster();
        setScreenWidthHeight(context, videoAspectRatio);
        // Non-empty pod parameters select path version 3.0, and empty ones select 2.00; they are
        // inserted right after device[ifa], e.g. podSize 2 gives .../vast/3.0/<spotId>?VPAID=js...
        String podParams = buildPodParameters(podSize, maxPodDuration, maxAdDuration);
        // pod parameters require VAST 3.0
        String url = "https://search.spotxchange.com/vast/".concat(podParams.isEmpty() ? "2.00" : "3.0").concat("/").concat(this.spotId).concat("?VPAID=js").concat("&app[name]=" + this.encodedAppName).concat("&app[domain]=samplemedia.example").concat("&app[cat]=IAB1-23").concat("&app[ver]=3.4.0").concat("&app[bundle]=com.example.samplemedia").concat("&app[privacypolicy]=0").concat("&app[storeurl]=" + this.encodedStoreUrl).concat("&device[ifa]=" + this.advertisingId).concat(podParams).concat("&device[dnt]=" + this.doNotTrack).concat("&ip_addr=" + this.ipAddress).concat("&device[ua]=" + this.encodedUserAgent).concat("&device[geo][lat]=" + this.latitude).concat("&device[geo][lon]=" + this.longitude).concat("&cb=" + this.cacheBuster).concat("&player_width=" + this.playerWidth).concat("&player_height=" + this.playerHeight).concat("&media_transcoding=low");
        // Logs the full URL, including advertising ID, IP address and coordinates, at debug level
        // before returning it.
        Log.d("SpotXUtil", url + ", spotxTag");
        return url;
    }
}
