/*
 * Builds the data source factory for network and local media. It makes an HTTP factory with a user
 * agent, optional default request headers and a redirect policy, then wraps it in a default
 * factory that also serves non-HTTP uris. The user agent is built again on each create call:
 * getUserAgent reads the package version through getAppVersion and passes it to formatUserAgent,
 * which adds the OS release and a fixed library tag.
 */
package player.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

final class DataSourceFactories {

    final static DataSource.Factory create(Context context,
                                Map<String, String> headers,
                                DefaultBandwidthMeter bandwidthMeter,
                                boolean allowCrossProtocolRedirects) {

        String userAgent = getUserAgent(context);

        // connect and read timeouts in milliseconds
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                userAgent,
                bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                allowCrossProtocolRedirects
        );

        // With null headers no default request properties are set; otherwise each entry of the map
        // is sent as a default property on the requests this factory makes.
        if (headers != null) {
            httpDataSourceFactory.getDefaultRequestProperties().set(headers);
        }

        // The bandwidth meter may be null, as PlayerController passes for manifest loading; the
        // same meter goes to both the HTTP factory and the wrapping factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory);
    }

    private static String getUserAgent(Context context) {
        String applicationName = "ExoPlayerDemo";
        String applicationVersion = getAppVersion(context);
        return formatUserAgent(applicationName, applicationVersion);
    }

    private static String formatUserAgent(String applicationName, String applicationVersion) {
        return String.format("%s/%s (Linux;Android %s) %s",
                applicationName,
                applicationVersion, Build.VERSION.RELEASE,
                "ExoPlayerLib/2.10.6");
    }

    private static String getAppVersion(Context context) {
        // A failed package lookup leaves "?" here, so the user agent still has a version field.
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore; noop
        }
        return versionName;
    }
}
