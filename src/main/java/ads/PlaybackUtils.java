/*
 * Static helpers for the browsing and player screens: dialogs, toasts and snackbars, a
 * connectivity check read from the main activity's static instance, and Play Services
 * availability. They also build the playlist rows with their episode adapters, pick an image or
 * stream url from an episode's lists, and start the player screen with its intent extras. None of
 * them keep state; each works only on the views, contexts and lists it is handed.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.EpisodeListAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.AdTag;
import com.obrivia.communityconnect.objects.lankanflix.ImageUrl;
import com.obrivia.communityconnect.objects.lankanflix.Playlist;
import com.obrivia.communityconnect.objects.lankanflix.StreamingUrl;
import com.obrivia.communityconnect.ui.ActivityTVPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers the browsing screens share: messages, the network check, the playlist rows, picking
 * an image or stream from an episode, and starting the player.
 */
public class PlaybackUtils {
    private static final String TAG = "PlaybackUtils";

    /**
     * In-app message with an OK button; context must be an activity.
     */
    public static void showMessage(String message, Context context) {
        // A null listener on the positive button means a tap only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the device has a connected network, read from the running activity. Returns false
     * before MainActivity exists. timeoutMs bounds the check; the state read here does not wait.
     */
    public static boolean isNetworkAvailable(int timeoutMs, String tag) {
        // The check uses MainActivity.instance instead of a passed context, so it depends on that
        // static field having been set.
        Context context = MainActivity.instance;
        if (context == null) {
            Log.w(tag, "isNetworkAvailable: no activity");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as not connected.
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        boolean connected = network != null && network.isConnected();
        if (!connected) Log.w(tag, "isNetworkAvailable: no connected network (" + timeoutMs + " ms)");
        return connected;
    }

    public static boolean hasPlayServices(Context context) {
        // Any result other than SUCCESS, such as Play Services being missing or out of date, gives
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * A snackbar on view; duration is a Snackbar length (-2 stays until dismissed). The action
     * text takes the tab strip colour.
     */
    public static Snackbar makeSnackbar(Context context, View view, String message, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.tabstrip_color));
        return snackbar;
    }

    /**
     * Replaces the container's rows with one row per playlist: its title over a horizontal list
     * of its episodes. contentType is the listed items' type ("TV Series" plays on tap), or null.
     */
    public static void populateEpisodes(List<Playlist> playlists, LinearLayout container, LayoutInflater inflater,
                                        Activity activity, Context context, FragmentManager fragmentManager,
                                        String contentType) {
        // Old rows are removed first, so a null list leaves the container empty.
        container.removeAllViews();
        if (playlists == null) return;
        for (Playlist playlist : playlists) {
            // Null playlists and playlists without an episode list get no row.
            if (playlist == null || playlist.episodes == null) continue;
            // Inflated with attachToRoot false, because addView below attaches the row once it is
            // filled.
            View row = inflater.inflate(R.layout.playlist_row, container, false);
            TextView title = row.findViewById(R.id.playlist_title);
            title.setText(playlist.title);
            RecyclerView recyclerView = row.findViewById(R.id.playlist_episodes);
            // The false flag keeps the items in normal left-to-right order rather than reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new EpisodeListAdapter(activity, context, playlist, fragmentManager,
                    recyclerView, playlist.title, contentType));
            container.addView(row);
        }
    }

    /**
     * The url of the first image with the given orientation (case ignored), or null.
     */
    public static String selectImage(List<ImageUrl> imageUrls, String orientation) {
        if (imageUrls == null) return null;
        for (ImageUrl image : imageUrls) {
            // orientation must not be null, as equalsIgnoreCase is called on it; null entries are
            // skipped. For example, "landscape" matches an image whose orientation is "Landscape".
            if (image != null && orientation.equalsIgnoreCase(image.orientation)) return image.url;
        }
        return null;
    }

    /**
     * The first non-empty stream url, or null.
     */
    public static String selectStreamUrl(List<StreamingUrl> streamingUrls) {
        if (streamingUrls == null) return null;
        for (StreamingUrl stream : streamingUrls) {
            // Entries with a null or empty url are passed over, so the first usable one is
            // returned.
            if (stream != null && stream.url != null && !stream.url.isEmpty()) return stream.url;
        }
        return null;
    }

    /**
     * Opens the player screen with the extras ActivityTVPlayer reads.
     */
    public static void playEpisode(FragmentManager fragmentManager, Activity activity, Context context, int episodeId,
                                   String title, String imageUrl, List<AdTag> adTags, String streamUrl,
                                   String episodeType) {
        Intent intent = new Intent(context, ActivityTVPlayer.class);
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("title", title);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("streamingUrl", streamUrl);
        intent.putExtra("episodeType", episodeType);
        // The ratio is sent as text: 16.0 / 9 becomes "1.7777777777777777".
        intent.putExtra("videoAspectRatio", String.valueOf(16.0 / 9));
        // The list is copied into an ArrayList because this extra requires one, and AdTag must be
        // Parcelable; with null tags the extra is left out entirely.
        if (adTags != null) intent.putParcelableArrayListExtra("adTags", new ArrayList<AdTag>(adTags));
        // Started from the given activity, not from the context argument.
        activity.startActivity(intent);
    }

    public static void logUrl(String url) {
        Log.d(TAG, "url: " + url);
    }
}
