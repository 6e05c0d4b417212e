/*
 * Builds the home screen of sections. onCreateView inflates the layout and starts loadHomeContent,
 * whose answer fills the drawer, tabs and pager; showBannerForSelected then places the featured
 * banner for the current section. Tabs, pager and drawer items all steer the pager, and its page
 * listener fetches a section's playlists on the first visit. Reaching the bottom of the scroll
 * view requests the next page of playlists, counted in fives, and appends it. Network answers are
 * posted to the UI thread, failures go to retryLoad, and the shared loading flag keeps page
 * requests from overlapping.
 */
package app.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import ads.PlaybackUtils;
import app.ui.adapters.SectionPagerAdapter;
import data.EpisodeLoader;
import network.LankanFlixApi;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;
import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;
import com.obrivia.communityconnect.objects.lankanflix.Playlist;
import com.obrivia.communityconnect.objects.lankanflix.Section;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own drawer, pull-to-refresh and scroll listener; onCreateView registers it through
 * the fragment field.
 */
public class MainMenuFragment extends Fragment
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener,
        NestedScrollView.OnScrollChangeListener {

    public NestedScrollView scrollView;
    /**
     * Static, so every instance shares it; onCreate resets it to 0. Tab position, pager page and drawer
     * item id all use it as the section index.
     */
    public static int selectedIndex;
    /**
     * Set from the home response in populateDrawer; static, so it outlives this instance.
     */
    public static int sectionCount;
    /**
     * Replaced only by a home response that carries sections; loadSection and page loads change
     * its entries in place.
     */
    private List<Section> sections;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * True while a home reload or a page request is in flight; setupTabs also reads it to tell a
     * reload from the first build.
     */
    private boolean loading = false;
    /**
     * Cleared by the first banner built from a non-empty featured list; until then no old banner
     * has its auto-scroll stopped.
     */
    private boolean firstLoad = true;
    private RelativeLayout headerProgress;
    private RelativeLayout initialProgress;
    private SwipeRefreshLayout refreshLayout;
    private EpisodeLoader contentApi;
    private GlobalContext globalContext;
    public View rootView;
    /**
     * Self-reference set in onCreate and passed as the listener in onCreateView.
     */
    private MainMenuFragment fragment;
    /**
     * Passed with logTag to PlaybackUtils.isNetworkAvailable on each connectivity check.
     */
    private final int networkTimeout = 500;
    private String logTag = "FragmentMainMenuContent";
    /**
     * Counts automatic retries and is never reset here. With maxRetries 2, the first two failures
     * reload, and the third and every later failure show the service error instead.
     */
    private int retryCount = 0;
    private int maxRetries = 2;
    public static ArrayList<FeaturedBannerFragment> bannerFragments;

    public MainMenuFragment() {
    }

    private void retryLoad(){
        // Loads fail on the loader's thread: the retry and its messages run on the UI thread, and
        // not once the screen is left.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offline failures only show a toast and leave retryCount unchanged, so they do
                // not use up retries.
                boolean isNetworkAvailable = PlaybackUtils.isNetworkAvailable(networkTimeout, logTag);
                if (isNetworkAvailable){
                    if (retryCount < maxRetries){
                        loading = true;
                        // Every failure, whether of the home, section or page load, retries the
                        // whole home load.
                        loadHomeContent();
                        retryCount++;
                    }else if (retryCount == maxRetries){
                        showError(getResources().getString(R.string.service_error));
                    }

                }else{
                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * True when no sections are loaded yet, or when the selected section has no playlists, as for
     * one not yet fetched by loadSection; selectedIndex must be within the list.
     */
    private Boolean isPlaylistsMissing(){
        if (sections == null){
            return true;
        }else{
            return sections.get(selectedIndex).playlists == null;
        }
    }
    private void setupPageListener(ViewPager pager) {
        // setupTabs runs again on each reload: the earlier listener goes first.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any change of scroll state, including the start of a swipe, returns the
                        // scroll view to the top so the new page starts at its head.
                        scrollView.scrollTo(0, 0);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Stored first, because loadSection and showBannerForSelected read
                        // selectedIndex rather than position.
                        selectedIndex = position;
                        if (sections != null && sections.size() > 0) {
                            // A section without playlists is fetched now; the answer to
                            // loadSection shows its banner, so this returns before the banner
                            // step.
                            if (isPlaylistsMissing()) {
                                tabLayout.getTabAt(position).select();
                                headerProgress.bringToFront();
                                headerProgress.setVisibility(View.VISIBLE);
                                loadSection(sections.get(selectedIndex).id);
                                return;
                            }
                            showBannerForSelected();
                        }
                        // With no sections yet, the tab is still selected to match the page.
                        tabLayout.getTabAt(position).select();
                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                }
        );
    }

    /**
     * The connectivity check runs on the calling thread; when offline, the indefinite error
     * snackbar is shown and no request is made.
     */
    private void loadHomeContent() {
        boolean isNetworkAvailable = PlaybackUtils.isNetworkAvailable( networkTimeout,
                logTag
        );
        if (!isNetworkAvailable) {
            showError(getResources().getString(R.string.no_internet));
            return;
        }

        // View work from the answer is posted to the UI thread and dropped when the fragment has
        // no activity.
        contentApi.loadHome(new LankanFlixApi.LankanFlixCallback() {
            @Override
            public void onLoaded(final LankanFlixWrapper homeResponse) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       if (homeResponse.lankanFlix.userHostAddress != null ){
                           globalContext.saveUserHostAddress(homeResponse.lankanFlix.userHostAddress);
                       }
                        List<Section> loadedSections = homeResponse.lankanFlix.sections;
                        // A response with no sections keeps the earlier list; populateDrawer then
                        // returns early, so the current tabs stay as they were.
                        if (loadedSections != null ) {
                            sections = loadedSections;
                        }
                        // Runs while loading still holds its reload value, which setupTabs reads
                        // to decide whether to clear old tabs and restore the selected page.
                        populateDrawer(homeResponse);
                        loading = false;
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        headerProgress.setVisibility(View.GONE);
                        initialProgress.setVisibility(
                                View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                retryLoad();
            }
        });
    }
    private void loadSection(int sectionId){
        // Captured before the request because the user can switch pages while it is in flight.
        final int sectionIndex = selectedIndex;
        this.contentApi.loadSection(sectionId,  new LankanFlixApi.LankanFlixCallback() {
            @Override
            public void onLoaded(final LankanFlixWrapper sectionData) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Section section = sectionData.lankanFlix.section;
                        // The section replaces the entry at the index it was requested for.
                        sections.set(sectionIndex, section);
                        // A fresh adapter over the updated list makes the pager rebuild its pages
                        // with the new playlists; setCurrentItem then returns to the selected
                        // page.
                        SectionPagerAdapter adapter = new SectionPagerAdapter(
                                getFragmentManager(),
                                sections
                        );
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(selectedIndex, true);

                        //Check for banners
                        showBannerForSelected();
                        loading = false;
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        headerProgress.setVisibility(View.GONE);
                        initialProgress.setVisibility(
                                View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                retryLoad();
            }
        });
    }

    /**
     * refreshLayout is null-checked because onCreateView calls loadHomeContent before looking it
     * up, so an offline first load reaches here while it is still null.
     */
    private void showError(String error) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loading = false;
        initialProgress.setVisibility(View.GONE);
        // Indefinite snackbar with a retry action and its handler
        PlaybackUtils.makeSnackbar(
                getContext(),
                coordinatorLayout,
                error,
                Snackbar.LENGTH_INDEFINITE
        ).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the full-screen progress again and reloads through onRefresh, which
                // also sets loading.
                initialProgress.setVisibility(View.VISIBLE);
                onRefresh();
            }
        }).show();

    }

    private void setupTabs(LankanFlixWrapper homeResponse) {
        // Looked up here, when home content first arrives, rather than in onCreateView.
        if (viewPager == null) {
            viewPager = rootView.findViewById(R.id.view_pager);
        }
        // loading is true on a reload started by onRefresh or retryLoad (and while a page loads); the first load from onCreateView
        // runs with it false.
        if (loading) {
            tabLayout.removeAllTabs();
        }
        // Built from the whole response, unlike the adapters over the section list used by
        // loadSection and updateAdapter.
        SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(
                getFragmentManager(),
                homeResponse
        );

        viewPager.setAdapter(sectionPagerAdapter);
        //populate tab layout
        if (sections != null ) {
            // One tab per section in list order, so tab position, page index and section index
            // agree.
            for (int i = 0; i < sections.size(); i++) {
                TabLayout.Tab activeTab = tabLayout.newTab();
                activeTab.setText(sections.get(i).title);
                tabLayout.addTab(activeTab);
            }
        }
        // On a reload the pager returns to the section that was selected before.
        if (loading && viewPager != null) {
            viewPager.setCurrentItem(selectedIndex, true);
        }
        tabLayout.setSelectedTabIndicatorColor(
                ContextCompat.getColor(getContext(),
                        R.color.tabstrip_color
                )
        );
        // Tab selection drives the pager, and the page listener from setupPageListener selects the
        // matching tab in return.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        setupPageListener(viewPager);
    }

    /**
     * Rebuilds the adapter over the given list so that appended playlists appear, then moves back
     * to the selected page.
     */
    private void updateAdapter(List<Section> sections) {
        SectionPagerAdapter updatedAdapter = new SectionPagerAdapter(
                getFragmentManager(),
                sections
        );

        viewPager.setAdapter(updatedAdapter);
        viewPager.setCurrentItem(selectedIndex, true);
    }
    /**
     * Always builds a new FeaturedBannerFragment and puts it in the container; with a null or
     * empty list that fragment gets no arguments and the container's visibility is left unchanged.
     */
    private void showFeaturedBanner(List<FeaturedEpisode> featured, int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        FeaturedBannerFragment featuredFragment;
        FrameLayout featuredContainer = rootView.findViewById(R.id.featured_banner_container);
        featuredFragment = new FeaturedBannerFragment();
        Bundle bundle = new Bundle();

        if (featured != null && featured.size() > 0) {
            featuredContainer.setVisibility(View.VISIBLE);
            //Send Array list to Fragment
            ArrayList<Parcelable> featuredArray = new ArrayList<Parcelable>();
            // Copies the episodes into a Parcelable list, the type putParcelableArrayList takes;
            // inserting at size() appends.
            featuredArray.addAll(featuredArray.size(), featured);
            // An existing entry at index is removed so that the add below takes its slot;
            // otherwise nulls pad the list up to and including index. Example: size 1 and index 3
            // pad to size 4, and the add inserts at 3, giving size 5 with a null at 4.
            if (bannerFragments.size() > index) {
                bannerFragments.remove(index);
            } else {
                for (int i = bannerFragments.size(); i <= index; i++) {
                    bannerFragments.add(null);
                }
            }
            bundle.putParcelableArrayList(FeaturedBannerFragment.dataBundleKey, featuredArray);
            featuredFragment.setArguments(bundle);
            bannerFragments.add(index, featuredFragment);
            // Stops auto-scroll on the banner stored at selectedIndex, but only after the first
            // banner and while no load is in progress.
            if (!firstLoad) {
                if (!loading) {
                    if (bannerFragments.size() > selectedIndex && bannerFragments.get(selectedIndex) != null) {
                        if (bannerFragments.get(selectedIndex) != null) {
                            FeaturedBannerFragment oldBanner = bannerFragments.get(selectedIndex);
                            oldBanner.stopAutoScroll();
                        }
                    }
                }
            }
            firstLoad = false;
        }

        transaction.replace(R.id.featured_banner_container, featuredFragment);

        // commitAllowingStateLoss lets the commit go through from a network answer even after
        // state is saved, at the cost of losing this change if that state is restored.
        transaction.commitAllowingStateLoss();
    }
    /**
     * Needs sections non-null and holding selectedIndex; each caller here reaches it only after
     * sections is set. A null or empty featured list leaves the current banner in place.
     */
    private void showBannerForSelected(){
        //Check for banners
        if (sections.get(selectedIndex).featuredEpisodes != null ) {
            if (sections.get(selectedIndex).featuredEpisodes.size() != 0) {
                showFeaturedBanner(sections.get(selectedIndex).featuredEpisodes, selectedIndex);
            }
        }
    }
    /**
     * The local sections list hides the field. Nothing is built for a null or empty list, or when
     * getActivity() is null.
     */
    private void populateDrawer(LankanFlixWrapper homeResponse) {

        List<Section> sections = homeResponse.lankanFlix.sections;
        if (sections == null) return;
        if (sections.size() == 0) return;
        if (getActivity() == null) return;
        NavigationView navigationView = getActivity().findViewById(R.id.navigation_drawer_top);
        Menu menu = navigationView.getMenu();
        menu.clear();
        // Each item id is the section index; onNavigationItemSelected uses that id directly as the page position.
        for (int i = 0; i < homeResponse.lankanFlix.sections.size(); i++) {
            menu.add(0, i, 0, homeResponse.lankanFlix.sections.get(i).title);
        }
        navigationView.setNavigationItemSelectedListener(this);
        //Show Sections List
        sectionCount = homeResponse.lankanFlix.sections.size();
        // Tabs and pager are rebuilt only together with the drawer, so a response without sections
        // leaves them as they were.
        setupTabs(homeResponse);
        //Check for banners
        showBannerForSelected();
    }
    /*
    Overrides
     */

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item id is the section index, so it serves as the page; the page listener then
        // updates selectedIndex and fetches the section if needed.
        if (viewPager != null) viewPager.setCurrentItem(item.getItemId(), true);

        // Needs an attached activity that holds drawer_layout.
        DrawerLayout drawerLayout =

                getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView,
                                int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollView.getChildCount() == 0) {
            return;
        }
        // Distance from the last child's bottom to the visible bottom edge; zero or less means the
        // end is reached. Example: child bottom 2000, height 800, scrollY 1200 gives 0.
        int distanceToBottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

        if (distanceToBottom <= 0) {
            if (sections != null) {
                List<Playlist> playlists = sections.get(selectedIndex).playlists;
                if (playlists != null && playlists.size() > 0) {

                    int count = playlists.size();
                    // A count not divisible by 5 means the last page came back short and is taken
                    // as the end of the list: 12 playlists stop here, 15 go on.
                    if (count % 5 > 0) {
                        //Items missing dont over-run with API
                        return;
                    }
                    // One page request at a time; its answer clears loading.
                    if (loading) return;
                    loading = true;
                    // Captured so that the answer appends to the section it was requested for,
                    // even if the page changes meanwhile.
                    final int sectionIndex = selectedIndex;
                    // Pages of five, counted from 1: 15 playlists ask for page 4.
                    int page = (playlists.size() / 5) + 1;
                    headerProgress.bringToFront();
                    headerProgress.setVisibility(View.VISIBLE);
                    int sectionId = sections.get(selectedIndex).id;
                    this.contentApi.loadSectionPage(sectionId, page, new LankanFlixApi.LankanFlixCallback() {
                        @Override
                        public void onLoaded(final LankanFlixWrapper sectionData) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;

                                    List<Playlist> content = sectionData.lankanFlix.playlists;
                                    if (content != null && content.size() > 0) {
                                        // Appends in place to the section's own playlists list,
                                        // which the adapter rebuilt below reads.
                                        sections.get(sectionIndex).playlists.addAll(sections.get(sectionIndex).playlists.size(), content);
                                    }
                                    updateAdapter(sections);

                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                    headerProgress.setVisibility(View.GONE);
                                    initialProgress.setVisibility(
                                            View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String error) {
                            retryLoad();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Set before the load so that setupTabs treats the answer as a reload: old tabs are
        // removed and the selected page is kept.
        loading = true;
        loadHomeContent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set on resume as well as on attach and create, so returning to this fragment restores
        // standard navigation.
        MainActivity.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        MainActivity.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared static index, so a new instance starts at the first section.
        selectedIndex = 0;
        // The application object must be a GlobalContext, or this cast throws.
        this.globalContext = (GlobalContext)getActivity().getApplicationContext();
        // A fresh list per instance; since the field is static, the newest instance's list is the
        // one every caller sees.
        bannerFragments = new ArrayList<>();

        getActivity().setTitle(getResources().getString(R.string.home_title));
        fragment = this;
        MainActivity.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The loader must exist before onCreateView, which starts the first load.
        this.contentApi = new EpisodeLoader(getActivity());
        boolean hasPlayServices = PlaybackUtils.hasPlayServices(getActivity());
        if (hasPlayServices) {
            // The advertising ID lookup runs off the UI thread; its result reaches globalContext
            // in onPostExecute.
            new AdvertisingIdTask().execute();
        }


    }
    /*
    Google Services
     */
    private class AdvertisingIdTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            Log.d(logTag, "doInBackground: ");
            List<String> ids = new ArrayList<String>();
            // These starting values are what the task returns when the lookup throws.
            String ifa = "";
            boolean dnt = false;

            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                ifa = adInfo.getId();
                dnt = adInfo.isLimitAdTrackingEnabled();
                // Saved to default shared preferences under "ifa" and "dnt"; a failed lookup jumps
                // past this save.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                sharedPrefs.edit().putString("ifa", ifa).apply();
                sharedPrefs.edit().putBoolean("dnt", dnt).apply();
                Log.d(logTag, ifa + ", ifa");
                Log.d(logTag, dnt + ", dnt");
            } catch (IOException e) {
                Log.w(logTag, e.getMessage() + ", GetAdvertisingIdInfo()IOException");
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.w(logTag, e.getMessage() + ", GetAdvertisingIdInfo()GooglePlayServicesNotAvailableException");
            } catch (Exception e) {
                Log.w(logTag, e.getMessage() + ", GetAdvertisingIdInfo()Exception");
            }
            ids.add(0, ifa);
            // Limited tracking gives "1" and unlimited gives "0", as the preferences' boolean.
            ids.add(1, dnt ? "1" : "0");
            return ids;
        }

        @Override
        protected void onPostExecute(List<String> ids) {
            // Runs on the UI thread; globalContext was set in onCreate before the task started.
            Log.d(logTag, "onPostExecute: " + ids);
            Log.d(logTag, ids.get(0) + " - " + ids.get(1));
            //Save IDs in global context
            globalContext.saveDeviceIds(ids.get(0), ids.get(1));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_main_menu_content, null);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        headerProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        // The header spinner starts hidden; only section and page loads show it.
        headerProgress.setVisibility(View.GONE);
        initialProgress = rootView.findViewById(R.id.initalProgress);
        coordinatorLayout = rootView.findViewById(R.id.mainCoordinatorLayout);
        loadHomeContent();
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // fragment is set in onCreate, and the listeners get null unless onCreate ran first.
        refreshLayout.setOnRefreshListener(fragment);
        refreshLayout.setColorSchemeResources(R.color.tabstrip_color);
        scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(fragment);

        return rootView;
    }
}
