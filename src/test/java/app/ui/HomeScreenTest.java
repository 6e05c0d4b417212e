/*
 * Tests the launch and home screen of MainActivity in Robolectric against a local content server,
 * and holds helpers that EpisodeScreensTest imports. Requests are answered on worker threads, so
 * waitFor alternates sleeping with idling the main looper until a condition holds. Where the
 * timing of a reply matters, the regular server is stopped and SlowContentServer binds the same
 * port; it accepts one request and answers only when told. uncaughtDuring meanwhile collects what
 * background threads throw. The remaining helpers walk the view tree by id, by type and by text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentapi.ContentApiServer;

/** The start and the home screen, against the content stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Tests that stop the server to free its port set this to null, so stopServer skips it.
     */
    private ContentApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentApiServer.start();
        // Robolectric leaves the manifest's providers uncreated; Android would create these.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds (responses arrive on a worker thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds of 20 milliseconds, about 6 seconds in all. Each round runs what
        // the worker threads have posted to the main looper.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check after the loop fails the test with timed out if the condition never held.
        assertTrue("timed out", condition.call());
    }

    /** The content port taken by a server that holds each request until told to answer it. */
    static final class SlowContentServer implements AutoCloseable {
        /**
         * Binds the port that the app's content requests go to, on loopback only. It can therefore
         * be built only after the regular server has stopped, and the constructor's IOException
         * comes from this bind.
         */
        private final ServerSocket socket = new ServerSocket(ContentApiServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
        /**
         * The single accepted connection, held open from takeRequest until answer.
         */
        private Socket request;

        SlowContentServer() throws IOException {
        }

        /** Waits for the next request and reads its head. */
        void takeRequest() throws IOException {
            // accept blocks until the app connects. answer needs this to have run first, since
            // request starts out null.
            request = socket.accept();
            BufferedReader head = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
            // Reads header lines up to the blank line that ends them and throws them away. Any
            // body is left unread.
            for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) { }
        }

        /** Answers the request taken with the JSON, or with a server error when json is null. */
        void answer(String json) throws IOException {
            // A null json gives a 503 with an empty body. Any other json gives a 200 whose
            // Content-Length is the UTF-8 byte count, for example 17 for the body that
            // assertLateAnswerIsDropped sends.
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            // Connection: close, and closing the socket after the body, mark the end of the reply
            // for the client.
            request.getOutputStream().write(((json == null ? "HTTP/1.1 503 Unavailable" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            request.getOutputStream().write(body);
            request.close();
        }

        @Override
        public void close() throws IOException {
            // Releases the port for the next test's server.
            socket.close();
        }
    }

    /** Runs the action and returns what the threads it starts throw, uncaught. */
    static List<Throwable> uncaughtDuring(Callable<Void> action) throws Exception {
        // Copy-on-write because the handler runs on whichever thread throws.
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This replaces the process-wide default handler for the duration of the action. The
        // finally puts the previous handler back even when the action throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            action.call();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Only throws from threads without a handler of their own reach this list; a throw on the
        // calling thread propagates out of call instead.
        return thrown;
    }

    /** Answers the request taken once the screen that asked is gone: nothing may throw. */
    static void assertLateAnswerIsDropped(SlowContentServer slow) throws Exception {
        List<Throwable> thrown = uncaughtDuring(() -> {
            // The body is a valid reply with nothing in it. The half-second sleep and the idle let
            // the worker read it and post any callback to the main looper before the collected
            // throws are checked.
            slow.answer("{\"lankanFlix\":{}}");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        });
        // Comparing with an empty list puts any throws into the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    static MainActivity launchHome() throws Exception {
        // setup runs the activity through create to resume. The screen counts as ready only once
        // the home request has filled in three tabs, one per section.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        return activity;
    }

    /** Texts of the views with the given id in the window, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Checks the root before its children and only matches TextViews, so texts come out in
        // depth-first layout order, and the root itself can match.
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static Snackbar.SnackbarLayout snackbar(MainActivity activity) {
        // Gives null when no snackbar is on screen, which lets waitFor below see it dismissed.
        return (Snackbar.SnackbarLayout) find(activity.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
    }

    private static View find(View root, Class<?> type) {
        // Searches depth first and returns the first view that is an instance of the type,
        // subclasses included.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void startShowsSectionsAsTabsDrawerItemsAndLogoTitle() throws Exception {
        MainActivity activity = launchHome();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        NavigationView top = activity.findViewById(R.id.navigation_drawer_top);
        // Item 2 of the top drawer is Movies. Running the action for id 2 below moves the pager to
        // page 2.
        assertEquals("Movies", top.getMenu().getItem(2).getTitle().toString());
        // The toolbar title text is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(texts(activity.getWindow().getDecorView(), R.id.playlist_title).contains("Trending"));

        // A drawer item selects its section's page.
        top.getMenu().performIdentifierAction(2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        // showMessage puts the text into a dialog's message view.
        activity.showMessage("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noNetworkShowsSnackbarWithRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be put back after the offline launch.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the launch shows the no_internet snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Snackbar.SnackbarLayout bar = snackbar(activity);
        assertNotNull(bar);
        assertEquals(activity.getString(R.string.no_internet), texts(bar, com.google.android.material.R.id.snackbar_text).get(0));

        // The network is restored before the action is tapped, so the retry loads; success leaves
        // three tabs and no snackbar.
        shadowOf(cm).setActiveNetworkInfo(connected);
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3 && snackbar(activity) == null);

        // A pull to refresh that finds no network, retried from its snackbar, keeps one tab per section
        shadowOf(cm).setActiveNetworkInfo(null);
        ((MainMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("maincontent")).onRefresh();
        // The network is back before the snackbar's retry. Three tabs after the reload show that
        // it replaced the tabs rather than adding to them.
        shadowOf(cm).setActiveNetworkInfo(connected);
        shadowOf(Looper.getMainLooper()).idle();
        snackbar(activity).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // initalProgress is hidden once the retried load has finished.
        waitFor(() -> activity.findViewById(R.id.initalProgress).getVisibility() == View.GONE);
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void loadFailingWithTheNetworkGoneSaysSoOnTheScreen() throws Exception {
        // The regular server is stopped so that the slow one can take its port.
        server.stop();
        server = null;
        try (SlowContentServer slow = new SlowContentServer()) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The launch's first request is held. The network is taken away before the 503 is
            // sent, so the failure must be reported as having no connection.
            slow.takeRequest();
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            List<Throwable> thrown = uncaughtDuring(() -> {
                slow.answer(null);
                // The report comes on a later looper turn, so this polls until a toast appears.
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                return null;
            });
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            // Nothing was thrown uncaught while the 503 was read and handled.
            assertEquals(new ArrayList<Throwable>(), thrown);
        }
    }

    @Test
    public void homeAnsweringAfterTheScreenIsLeftIsDropped() throws Exception {
        server.stop();
        server = null;
        try (SlowContentServer slow = new SlowContentServer()) {
            org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            slow.takeRequest();
            // The activity is torn down while its request is still held, and only then is the
            // reply sent.
            home.pause().stop().destroy();
            assertLateAnswerIsDropped(slow);
        }
    }

    @Test
    public void failedLoadIsRetriedThenShowsServiceError() throws Exception {
        // Nothing listens on the port, so every request fails. After the retries, the snackbar
        // shows service_error.
        server.stop();
        server = null;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.service_error),
                texts(snackbar(activity), com.google.android.material.R.id.snackbar_text).get(0));
    }

    @Test
    public void sectionWithoutPlaylistsIsFetchedWhenSelected() throws Exception {
        final MainActivity activity = launchHome();
        final String series = "Village Tales - Season 1";
        // At the start the series row appears exactly once, on the home page.
        assertEquals(1, java.util.Collections.frequency(texts(activity.getWindow().getDecorView(), R.id.playlist_title), series));

        // Two sections asked for before either arrives: each lands on its own page
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The two tabs are selected back to back, the second before the first's playlists arrive,
        // and their rows must not get mixed.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        // Once loading ends, page 2 shows its playlists and the series title is still counted
        // once. This shows that section 1's reply did not land on page 2.
        waitFor(() -> activity.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE
                && ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem() == 2
                && texts(activity.getWindow().getDecorView(), R.id.playlist_title).contains("Family Picks")
                && java.util.Collections.frequency(texts(activity.getWindow().getDecorView(), R.id.playlist_title), series) == 1);

        // Back on tab 1, its fetched playlists include the series row, so the window now holds
        // that title twice: once on home and once here.
        tabs.getTabAt(1).select();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem() == 1
                && java.util.Collections.frequency(texts(activity.getWindow().getDecorView(), R.id.playlist_title), series) == 2);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfFivePlaylists() throws Exception {
        final MainActivity activity = launchHome();
        final View root = activity.getWindow().getDecorView();
        // Home first shows one page of five playlists.
        assertEquals(5, texts(root, R.id.playlist_title).size());

        NestedScrollView scroll = activity.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000);
        // Back up and down to the end again, then on to the Movies tab, while the page is on its way:
        // it is asked for once and joins the home section
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The test moves to the Movies tab while the next page is in flight. Its rows must still
        // join home rather than the page on screen.
        tabs.getTabAt(2).select();
        waitFor(() -> texts(root, R.id.playlist_title).contains("Family Picks") && !texts(root, R.id.playlist_title).contains("Trending"));
        // Live only comes with home's next page, so it must not appear while Movies is shown.
        assertTrue(!texts(root, R.id.playlist_title).contains("Live"));
        tabs.getTabAt(0).select();
        waitFor(() -> texts(root, R.id.playlist_title).contains("Live"));
        // The pause and idle give any second request time to answer. Live still being counted once
        // shows that only one request was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, java.util.Collections.frequency(texts(root, R.id.playlist_title), "Live"));
    }

    /** The view showing text, found by its text. */
    private static View withText(View root, String text) {
        // Compares the full text and returns the first match in depth-first order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void bottomDrawerItemsOpenTheWebPage() throws Exception {
        MainActivity activity = launchHome();
        // The toolbar's navigation button opens the drawer.
        find(activity.findViewById(R.id.toolbar), android.widget.ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView bottom = activity.findViewById(R.id.navigation_drawer_bottom);
        for (int title : new int[] {R.string.privacy_policy, R.string.tac, R.string.about_us}) {
            ((View) withText(bottom, activity.getString(title)).getParent()).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString().startsWith("http"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTheListDownReloadsHome() throws Exception {
        // The spinner's animation calls the listener when it ends, as drawn frames run it.
        ShadowView.setUseRealViewAnimations(true);
        // Real draw traversals are needed, together with real animations, so frames actually run.
        // Both settings are turned off at the end.
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity activity = launchHome();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        PagerAdapter before = ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y 140 and is dragged in 20-pixel steps to 460, with event times
        // rising along with y. That is far enough for refreshing to be on when it lifts.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 140, 0));
        for (int y = 160; y <= 460; y += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 160, 460, 0));
        assertTrue(refresh.isRefreshing());
        // One second of looper time lets the spinner animation finish before the test polls for
        // the reload.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        // A reload installs a new pager adapter, and the tab count staying at 3 shows that the
        // sections were not duplicated.
        assertTrue(before != ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }
}
