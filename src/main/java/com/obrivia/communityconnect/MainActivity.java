/*
 * Hosts the home screen: a toolbar with a custom title view, a navigation drawer, and a content
 * frame whose base fragment is a MainMenuFragment tagged maincontent. Navigation state lives in
 * public static fields, so other code can reach it without a reference. onCreate fills those
 * fields, and setNavigationMode only stores the mode until instance is set. Opening a page over
 * the home content goes through hideMainFragment, which raises backStackDepth. onBackPressed
 * lowers the depth again and restores either the stacked title or, at depth 0, the home state.
 */
package com.obrivia.communityconnect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.PlaybackUtils;
import app.ui.MainMenuFragment;

import com.obrivia.communityconnect.utils.FirebaseService;
import com.obrivia.communityconnect.utils.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private final static int NAV_LIST_MODE = ActionBar.NAVIGATION_MODE_LIST;
    /**
     * Set by setNavigationMode, and holds the int default 0 before any call. onBackPressed shows
     * the maincontent fragment again after each pop unless this equals NAV_LIST_MODE.
     */
    private static int navigationMode;

    public static MainActivity instance;

    public static ActionBarDrawerToggle drawerToggle;
    public static ActionBar actionBar;
    public static Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    /**
     * True from onStart or onResume until onPause or onStop. It reads false between onPause and
     * the next onResume, even while the activity is still started.
     */
    public static Boolean isVisible = false;

    /**
     * Holds the titles of pages opened over the home content. onBackPressed reads it at index
     * backStackDepth - 1 after the depth drops, so going from depth 3 to 2 shows
     * titleStack.get(1). It becomes an empty list in onCreate and whenever the depth returns to 0.
     */
    public static List<String> titleStack;
    /**
     * Raised by hideMainFragment and lowered in onBackPressed, which never takes it below 0.
     */
    public static int backStackDepth;
    /**
     * The back stack listener the last setNavigationMode added; the next call replaces it.
     */
    private static FragmentManager.OnBackStackChangedListener navigationListener;

    private TextView titleView;

    /**
     * Returns false when Play Services are unavailable. A resolvable problem shows the system
     * error dialog, and any other problem closes the activity. Either way,
     * startRegistrationService skips the service.
     */
    private boolean checkPlayServices()
    {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.i("MainActivity", "This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Hides the fragment without committing; the caller owns the transaction. The depth rises at
     * once, and the lookup relies on showMainFragment having added the maincontent fragment.
     */
    public static void hideMainFragment(FragmentTransaction fragmentTransaction, FragmentManager fragmentManager)
    {
        //Remove the main Menu Fragment from view
        fragmentTransaction.hide(fragmentManager.findFragmentByTag("maincontent"));

        //Increment the back stack depth
        backStackDepth++;
    }

    private void initServices()
    {
        //Set up Firebase
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        //Start the registration service
        startRegistrationService();

        FirebaseService.initNotificationChannel(getApplicationContext());
    }

    /**
     * Removes the previous listener first, so at most one stays registered. The new listener
     * captures mode. In list mode, every back stack change shows the Up arrow and makes the
     * navigation button call onBackPressed; in other modes the listener does nothing.
     * updateNavigationState then applies the current depth right away.
     */
    public static void setNavigationMode(final int mode)
    {
        navigationMode = mode;
        if(instance != null) {
            if (navigationListener != null) instance.getSupportFragmentManager().removeOnBackStackChangedListener(navigationListener);
            instance.getSupportFragmentManager().addOnBackStackChangedListener(navigationListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (mode == NAV_LIST_MODE) {
                        instance.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                instance.onBackPressed();
                            }
                        });
                    }
                }
            });
            updateNavigationState();
        }
    }

    /**
     * Reads instance, toolbar and drawerToggle, so onCreate must have run first. At a nonzero
     * depth only the Up arrow is shown, and the existing click handler stays. At depth 0 the arrow
     * is hidden, the toggle icon is synced, and the button opens the drawer.
     */
    private static void updateNavigationState()
    {
        if (backStackDepth != 0) {
            instance.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            instance.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.syncState();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    /**
     * onCreate passes true, so the commit does not throw if the state was already saved.
     */
    private void showMainFragment(boolean allowStateLoss)
    {
        MainMenuFragment fragment = new MainMenuFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "maincontent" tag is how hideMainFragment and onBackPressed find this fragment.
        transaction.add(R.id.main_content_frame, fragment,"maincontent");
        if(allowStateLoss == true){
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Can be called from any thread, because the message is shown on the UI thread.
     */
    public void showMessage(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlaybackUtils.showMessage(message, MainActivity.this);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Items are matched by their string form against the three titles that onCreate added.
        // Each match opens the same web page with request code 1, 2 or 3, and any other item only
        // closes the drawer.
        String selectedItem = String.valueOf(item);

        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/"));
        if(selectedItem.equals(getString(R.string.about_us))){
            startActivityForResult(webIntent, 1);
        } else if(selectedItem.equals(getString(R.string.privacy_policy))){
            startActivityForResult(webIntent, 2);
        } else if(selectedItem.equals(getString(R.string.tac))) {
            startActivityForResult(webIntent, 3);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // starts the registration service if Google Play Services are available
    public void startRegistrationService()
    {
        if(checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Only the drawer closes: the page and its depth stay.
            return;
        } else {
            super.onBackPressed();

            // Outside list mode, the fragment tagged maincontent is shown again and committed
            // after the pop.
            if (navigationMode != NAV_LIST_MODE) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    if (ft != null) {
                        Fragment fragment = fm.findFragmentByTag("maincontent");
                        if (fragment != null) {
                            ft.show(fragment);
                            ft.commit();
                        }
                    }
                }
            }
        }
        // The depth drops only when it is positive. At depth 2 it becomes 1, and the title becomes
        // titleStack.get(0) if that exists. At depth 1 it becomes 0: the home navigation, the home
        // title and the selected banner's auto scroll are restored, and titleStack is emptied.
        if (backStackDepth > 0) {
            backStackDepth -= 1;
            if (backStackDepth == 0) {
                updateNavigationState();
                setTitle(getResources().getString(R.string.home_title));
                if (MainMenuFragment.bannerFragments != null) {
                    if (MainMenuFragment.bannerFragments.size() > MainMenuFragment.selectedIndex) {
                        if (MainMenuFragment.bannerFragments.get(MainMenuFragment.selectedIndex) != null) {
                            MainMenuFragment.bannerFragments.get(MainMenuFragment.selectedIndex).startAutoScroll();
                        }
                    }
                }
                titleStack = new ArrayList<>();
            } else {
                if (titleStack != null) {
                    if (titleStack.size() > (backStackDepth - 1))
                        setTitle(titleStack.get(backStackDepth - 1));
                }
            }
        } else if (backStackDepth == 0) {
            if (MainMenuFragment.bannerFragments != null) {
                if (MainMenuFragment.bannerFragments.size() > MainMenuFragment.selectedIndex) {
                    if (MainMenuFragment.bannerFragments.get(MainMenuFragment.selectedIndex) != null) {
                        MainMenuFragment.bannerFragments.get(MainMenuFragment.selectedIndex).startAutoScroll();
                        updateNavigationState();
                        setTitle(getResources().getString(R.string.home_title));
                        titleStack = new ArrayList<>();
                    }
                }
            }
        } else {
            if (titleStack != null) {
                if (titleStack.size() > (backStackDepth - 1))
                    setTitle(titleStack.get(backStackDepth - 1));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static helpers that go through instance act on this activity.
        instance = this;
        titleStack = new ArrayList<>();
        // Lays the content out behind a transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_main);

        showMainFragment(true);
        // sectionCount is reset to 0 each time the activity is created.
        MainMenuFragment.sectionCount = 0;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because setTitle writes into the custom toolbar_title view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        actionBar = getSupportActionBar();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The icon change is posted, so it runs after onCreate returns, which is after the
        // syncState call below. The logo then replaces the icon the drawer toggle set.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_logo, null);
                toolbar.setNavigationIcon(drawable);
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The entries are added in this order, and onNavigationItemSelected matches them by title.
        NavigationView navDrawer = findViewById(R.id.navigation_drawer_bottom);
        Menu menu = navDrawer.getMenu();
        menu.add(getString(R.string.privacy_policy));
        menu.add(getString(R.string.tac));
        menu.add(getString(R.string.about_us));
        navDrawer.setNavigationItemSelectedListener(this);

        initServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // The logo is set again on each resume.
        if(toolbar != null) {
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_logo, null);
                    toolbar.setNavigationIcon(drawable);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Does not call the superclass, so only the custom title view changes. The home title clears
     * and centers the view and reapplies the logo. Any other title is shown left-aligned in a
     * normal typeface. A null title is ignored.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title == null)
            return;

        if(title.equals(getResources().getString(R.string.home_title))) {
            if (titleView != null){
                titleView.setLayoutParams(new Toolbar.LayoutParams(Gravity.CENTER));
                titleView.setText("");
            }
            if(toolbar != null) {
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_logo, null);
                        toolbar.setNavigationIcon(drawable);
                    }
                });
            }
        }
        else {
            if (titleView != null){
                titleView.setLayoutParams(new Toolbar.LayoutParams(Gravity.LEFT));
                titleView.setTypeface(null, Typeface.NORMAL);
                titleView.setText(title.toString());
            }
        }
    }
}
