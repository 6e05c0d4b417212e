/*
 * Drives the home screen's banner, its playlist rows and the episode detail page in Robolectric
 * against a local content server started before each test. Helpers imported from HomeScreenTest
 * launch the activity, poll the main looper until responses land, and collect texts. The local
 * helpers add an EpisodeDetailFragment directly, load episode 201 through EpisodeLoader, find a
 * row by its title, and tap or drag its list. MainActivity.backStackDepth is a static that
 * outlives any one activity, so it is reset before each test. Tests that need a held answer stop
 * the server and take its port.
 */
package app.ui;

import static app.ui.HomeScreenTest.launchHome;
import static app.ui.HomeScreenTest.texts;
import static app.ui.HomeScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.Episode;
import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;
import com.obrivia.communityconnect.ui.ActivityTVPlayer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import contentapi.ContentApiServer;
import data.EpisodeLoader;
import network.LankanFlixApi;

/** Banner, playlist rows and the episode detail page, against the content stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreensTest {
    /**
     * Tests that stop the server early set this to null, so the teardown does not stop it a second
     * time.
     */
    private ContentApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentApiServer.start();
        // Set up before each launch, as in HomeScreenTest, so the activity starts with Firebase
        // and Picasso initialised.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fresh process starts with no fragments on the back stack.
        MainActivity.backStackDepth = 0;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The episode page opened on the episode (null for none), laid out and not yet idled. */
    private static EpisodeDetailFragment openPage(MainActivity activity, Episode episode) {
        // The fragment takes its episode from the selectedEpisode argument. A null episode is put
        // in as it is, which is how the empty page is tested.
        EpisodeDetailFragment page = new EpisodeDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("selectedEpisode", episode);
        page.setArguments(arguments);
        // commitNow attaches the page synchronously, so its views exist on return. Measuring and
        // laying out the window at 320 by 470 then gives the scroll view a real height, so its end
        // can be reached by scrolling.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, page).commitNow();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 320, 470);
        return page;
    }

    /** Episode 201 as the content API gives it: its first page of five playlists. */
    private static Episode longHarvest(MainActivity activity) throws Exception {
        // Copy-on-write because the callback can run on a thread other than the one where waitFor
        // polls the list.
        List<Episode> loaded = new java.util.concurrent.CopyOnWriteArrayList<>();
        new EpisodeLoader(activity).loadEpisode(201, new LankanFlixApi.LankanFlixCallback() {
            public void onLoaded(LankanFlixWrapper wrapper) {
                loaded.add(wrapper.lankanFlix.episode);
            }

            // A failure leaves the list empty, so waitFor ends with its timed-out assertion.
            public void onFailed(String error) {
            }
        });
        waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    private static int playlistRows(EpisodeDetailFragment page) {
        // Counts only the title views under the page's own view, so rows elsewhere in the window
        // are left out.
        return texts(page.getView(), R.id.playlist_title).size();
    }

    /** A slow drag along the list, let go where it is: its scroll comes to rest there. */
    private static void dragAndRelease(RecyclerView list) {
        // All three events share one down time. The move and the up are stamped 1 and 2 seconds
        // later, so the 60-pixel drag has a low velocity and no fling follows; the list therefore
        // settles where it is released.
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 140, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 140, y, 0));
    }

    /** The episode list of the first row titled title under root. */
    private static RecyclerView row(View root, String title) {
        // Walks the tree depth first. A group matches only when the heading found is its direct
        // child, so an outer group never matches on a nested row's heading. The container of all
        // rows is never taken as a row itself.
        if (root instanceof ViewGroup) {
            TextView heading = root.findViewById(R.id.playlist_title);
            if (root.getId() != R.id.list_view_container && heading != null && title.equals(heading.getText().toString())
                    && heading.getParent() == root) {
                return root.findViewById(R.id.playlist_episodes);
            }
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = row(((ViewGroup) root).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapEpisode(MainActivity activity, String rowTitle, int position) {
        RecyclerView list = row(activity.getWindow().getDecorView(), rowTitle);
        // Scrolling and idling first makes the holder for the position exist, since
        // findViewHolderForAdapterPosition gives null for items not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_image).performClick();
    }

    private static Intent nextStarted(MainActivity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next later start, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerScrollsByItselfAndATapPlaysTheEpisode() throws Exception {
        MainActivity activity = launchHome();
        ViewPager banner = activity.findViewById(R.id.featured_banner_slider);
        assertEquals(0, banner.getCurrentItem());
        // Real time is slept before idling the main looper, so the banner's scheduled turn can
        // run. After 2.7 seconds it has moved exactly one page, from 0 to 1.
        Thread.sleep(2700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getCurrentItem());

        // The first page, instantiated first, shows the first featured episode.
        banner.getChildAt(0).findViewById(R.id.imageView_round).performClick();
        // The tap starts the player activity. Its intent carries the episode id, the stream
        // address, and the aspect ratio as a string.
        Intent play = nextStarted(activity);
        assertEquals(ActivityTVPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("episodeId", 0));
        assertEquals("http://127.0.0.1:8765/lankanflix/streams/101/index.m3u8", play.getStringExtra("streamingUrl"));
        // The ratio SpotX's tag divides the screen width by
        assertEquals(16 / 9.0, Double.parseDouble(play.getStringExtra("videoAspectRatio")), 0.001);

        // The next tick moves on to the third page
        Thread.sleep(2500);
        // With the earlier 2.7 seconds, about 5.2 seconds have now passed, enough for exactly one
        // more turn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, banner.getCurrentItem());
    }

    @Test
    public void tappingAMovieOpensItsDetailPageAndBackReturnsHome() throws Exception {
        final MainActivity activity = launchHome();
        // Position 0 of the New Movies row is The Long Harvest, a movie, so its page keeps the
        // series block hidden.
        tapEpisode(activity, "New Movies", 0);
        waitFor(() -> activity.findViewById(R.id.episode_title) != null
                && "The Long Harvest".equals(((TextView) activity.findViewById(R.id.episode_title)).getText().toString()));
        assertEquals("A farming family bets everything on one season.",
                ((TextView) activity.findViewById(R.id.episode_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvseries_info).getVisibility());

        // Back with the drawer open closes only the drawer (its slide ends as drawn frames would end it)
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The depth is still 1, so the back press only closed the drawer and left the episode page
        // on the stack.
        assertEquals(1, MainActivity.backStackDepth);
        assertEquals("The Long Harvest", ((TextView) activity.findViewById(R.id.episode_title)).getText().toString());

        // A second back press, with the drawer shut, pops the page, which leaves depth 0 and no
        // episode title in the window.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.episode_title));
        assertEquals(0, MainActivity.backStackDepth);
    }

    @Test
    public void episodePageAsksForItsNextPlaylistsOnceHoweverOftenTheEndIsReached() throws Exception {
        MainActivity activity = launchHome();
        // The page starts with the five playlists that came with episode 201.
        EpisodeDetailFragment page = openPage(activity, longHarvest(activity));
        assertEquals(5, playlistRows(page));
        // Reaching the end, leaving it, and reaching it again before the reply comes must start
        // only one request for the next playlists.
        page.scrollView.scrollTo(0, 100000);
        page.scrollView.scrollTo(0, 0);
        page.scrollView.scrollTo(0, 100000);
        waitFor(() -> playlistRows(page) == 6);
        // The pause and idle give a duplicate request time to land. The count staying at 6 shows
        // that no such request was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, playlistRows(page));
    }

    @Test
    public void pageLeftBeforeItsNextPlaylistsArriveDropsThem() throws Exception {
        MainActivity activity = launchHome();
        Episode episode = longHarvest(activity);
        // The regular server is stopped and nulled, so the slow server can bind its port and the
        // teardown skips it.
        server.stop();
        server = null;
        try (HomeScreenTest.SlowContentServer slow = new HomeScreenTest.SlowContentServer()) {
            EpisodeDetailFragment page = openPage(activity, episode);
            page.scrollView.scrollTo(0, 100000);
            // Blocks until the scroll to the end has sent its request. The page is then removed
            // while that request is still unanswered.
            slow.takeRequest();
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            HomeScreenTest.assertLateAnswerIsDropped(slow);
        }
    }

    @Test
    public void pageWithoutAnEpisodeOpensEmpty() throws Exception {
        // A null episode gives a page with no playlist rows.
        assertEquals(0, playlistRows(openPage(launchHome(), null)));
    }

    @Test
    public void seriesEpisodePageShowsItsInfoAndItsRowsPlayDirectly() throws Exception {
        final MainActivity activity = launchHome();
        // The season's first episode opens a series page, where the series block shows the episode
        // number and its date.
        tapEpisode(activity, "Village Tales - Season 1", 0);
        waitFor(() -> activity.findViewById(R.id.episode_number) != null
                && "Episode 1".equals(((TextView) activity.findViewById(R.id.episode_number)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvseries_info).getVisibility());
        assertEquals("2021-01-04", ((TextView) activity.findViewById(R.id.episode_date)).getText().toString());

        // The row is looked up under list_view_container and position 1 is tapped. That click
        // starts the player directly, with episode 102, rather than opening another page.
        RecyclerView seasonRow = row(activity.findViewById(R.id.list_view_container), "Village Tales - Season 1");
        seasonRow.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_image).performClick();
        // peek leaves the intent queued, so nextStarted below can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(102, nextStarted(activity).getIntExtra("episodeId", 0));
    }

    @Test
    public void episodeWithoutStreamShowsTheMessageInsteadOfPlaying() throws Exception {
        final MainActivity activity = launchHome();
        // Position 5 of New Movies is an episode without a stream. Its play button therefore shows
        // stream_not_found and starts nothing.
        tapEpisode(activity, "New Movies", 5);
        waitFor(() -> activity.findViewById(R.id.play_button) != null);
        activity.findViewById(R.id.play_button).performClick();
        assertEquals(activity.getString(R.string.stream_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void rowScrolledToItsEndLoadsTheNextTenEpisodes() throws Exception {
        final MainActivity activity = launchHome();
        final RecyclerView series = row(activity.getWindow().getDecorView(), "Village Tales - Season 1");
        // The season row starts with ten episodes, and scrolling to position 9 puts it at its end.
        assertEquals(10, series.getAdapter().getItemCount());
        series.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // At the end, the list coming to rest twice before the page arrives asks for it once
        dragAndRelease(series);
        dragAndRelease(series);
        // The next page takes the count from 10 to 12. The pause and idle after it confirm that
        // the second rest asked for nothing more.
        waitFor(() -> series.getAdapter().getItemCount() == 12);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, series.getAdapter().getItemCount());
    }
}
