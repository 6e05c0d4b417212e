/*
 * Fetches content-API JSON on a background thread and hands the parsed LankanFlixWrapper to a
 * callback. Each public load method only builds a relative path and calls get, which queues a task
 * on the shared worker; the task calls fetch for the raw body, parses it with Gson and then calls
 * exactly one of onLoaded or onFailed. Both callbacks run on that worker thread, so callers must
 * post to the main thread before touching views.
 */
package data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.LankanFlixApi;

/**
 * Content API client: GETs JSON from the base URL setting (R.string.content_api_base_url) on a
 * worker thread and parses it into a LankanFlixWrapper. Playlists come in pages of 5, episodes
 * in pages of 10; pages start at 1.
 */
public class EpisodeLoader {
    private static final String TAG = "EpisodeLoader";
    /**
     * Used for both connecting and reading, so a stalled server fails after 10 s in either phase.
     */
    private static final int TIMEOUT_MS = 10000;
    // One worker for all loaders, so responses arrive in request order.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final String baseUrl;
    private final Gson gson = new Gson();

    public EpisodeLoader(Context context) {
        // Paths are appended with no separator, so the setting must end in "/"; a base ending
        // "api/" and episode 42 give "api/episodes/42".
        this.baseUrl = context.getString(R.string.content_api_base_url);
    }

    // Home: every section, the first ones with their first playlists and featured episodes
    public void loadHome(LankanFlixApi.LankanFlixCallback callback) {
        get("sections", callback);
    }

    public void loadSection(int sectionId, LankanFlixApi.LankanFlixCallback callback) {
        get("sections/" + sectionId, callback);
    }

    /**
     * Pages start at 1, so page 2 of section 7 requests "sections/7/playlists?page=2".
     */
    public void loadSectionPage(int sectionId, int page, LankanFlixApi.LankanFlixCallback callback) {
        get("sections/" + sectionId + "/playlists?page=" + page, callback);
    }

    public void loadEpisodes(int playlistId, int page, LankanFlixApi.LankanFlixCallback callback) {
        get("playlists/" + playlistId + "/episodes?page=" + page, callback);
    }

    public void loadEpisode(int episodeId, LankanFlixApi.LankanFlixCallback callback) {
        get("episodes/" + episodeId, callback);
    }

    public void fetchPlaylistPage(int episodeId, int page, LankanFlixApi.LankanFlixCallback callback) {
        get("episodes/" + episodeId + "/playlists?page=" + page, callback);
    }

    private void get(final String path, final LankanFlixApi.LankanFlixCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                LankanFlixWrapper wrapper;
                try {
                    wrapper = gson.fromJson(fetch(baseUrl + path), LankanFlixWrapper.class);
                } catch (IOException | JsonParseException e) {
                    Log.w(TAG, path + ": " + e);
                    // String.valueOf turns a null exception message into the text "null", so
                    // onFailed never receives null.
                    callback.onFailed(String.valueOf(e.getMessage()));
                    return;
                }
                // Gson returns null for an empty body, and a body that fills no lankanFlix field
                // leaves it null; both are reported as failures.
                if (wrapper == null || wrapper.lankanFlix == null) {
                    callback.onFailed("Empty response: " + path);
                    return;
                }
                callback.onLoaded(wrapper);
            }
        });
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int status = connection.getResponseCode();
            // Every status other than 200, including the other 2xx codes, becomes an IOException
            // and so reaches onFailed.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The whole body is held in memory and decoded as UTF-8, whatever charset the response
            // declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect sits in finally, so the connection is released on the error path too.
            connection.disconnect();
        }
    }
}
