/*
 * Runs the app's main screen. It keeps a static reference to itself, loads content fragments into
 * one container through a FragmentLoader, and routes drawer picks, back presses and calls from
 * other screens to those fragments. On creation it shows the map fragment and then takes one of
 * two paths: a first-run download behind an intro overlay, or loading stored content into memory.
 * Only once content is in memory does startRestOfServices set up the drawer, select the map item
 * and act on any talk, news or exhibit extras in the launching intent. It also toggles the action
 * bar and shows a blocking progress dialog for callers.
 */
package org.welnetor.companion.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.fabric.sdk.android.Fabric;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.R;
import org.welnetor.companion.fragments.BaseFragment;
import org.welnetor.companion.fragments.FragmentLoader;
import org.welnetor.companion.fragments.FragmentType;
import org.welnetor.companion.fragments.IntroFragment;
import org.welnetor.companion.fragments.MainMenuFragment;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterActivity extends ManagedActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set to the most recently created instance in onCreate and returned by getInstance. It is
     * null until the first onCreate runs. SearchActivity reaches this screen's navigation through
     * it.
     */
    private static MasterActivity sInstance;
    /**
     * Stays null until setUpNavigationDrawer runs after content is available. Until then
     * onCreateOptionsMenu skips the global menu and falls back to the default.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private RelativeLayout mFragmentContainerView;
    private FragmentLoader fragmentLoader;
    /**
     * Armed by the first back press on the main menu and cleared by a delayed runnable after 2000
     * ms. A second press while it is true finishes the activity.
     */
    private boolean mDoubleBackToExitPressedOnce = false;
    /**
     * Holds the latest dialog created by showBusyWithMessage. A call with busy false dismisses it;
     * the field is not cleared afterwards.
     */
    private ProgressDialog mDialog;
    /**
     * First-run overlay. It is assigned before the download starts, so both download callbacks and
     * closeIntroFragment can reach it.
     */
    private IntroFragment introFragment;

    public static MasterActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getAnalytics().reportActivityStart(this);
        //init crashlytics
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .build();
        // Crash reporting is initialised with the kit built above before the rest of the screen is
        // set up.
        Fabric.with(this, crashlyticsKit);

        // From here on, getInstance returns this activity.
        sInstance = this;
        setContentView(R.layout.activity_main);

        mFragmentContainerView = (RelativeLayout) findViewById(R.id.contentView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            restoreActionBar();
        }

        fragmentLoader = new FragmentLoader(this);
        // The map is loaded at once so the container has content while data loads. On first run
        // the intro fragment is added on top of the same container id.
        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP);

        // The stored preference defaults to false, so a fresh install takes the first-run download
        // path.
        if (previouslyStarted())
            startAppAsNormal();
        else
            startAppFirstTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The position indexes MENU_OPTIONS.values() directly, so drawer rows must follow the
        // enum's declaration order. A position past the end throws ArrayIndexOutOfBoundsException.
        NavigationDrawerFragment.MENU_OPTIONS option = NavigationDrawerFragment.MENU_OPTIONS.values()[position];
        switch (option) {
            case TODAY_AT_CHESTER_ZOO:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_DASHBOARD);
                break;
            case ZOO_MAP:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP);
                break;
            case VISITOR_INFORMATION:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_INFORMATION);
                break;
            case ANIMAL_COLLECTION:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_COLLECTION);
                break;
            case TALK_TIMES:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_TALKS);
                break;
            case BUY_TICKETS:
                // Buying tickets loads no fragment; ContentManager handles it with this activity
                // as context.
                loadBuyTickets();
                break;
            case SETTINGS:
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_SETTINGS);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The global menu is inflated only when the drawer exists and is closed. With the drawer
        // open, or before it is set up, the default menu is used.
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.global, menu);
            restoreActionBar();

            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    loadSearchActivity();
                    return true;
                }
            });

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Returning true consumes the search item here. Its action comes from the click
            // listener attached in onCreateOptionsMenu.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Get the current active fragment
        Fragment activeFragment = getSupportFragmentManager().findFragmentByTag("active_fragment");

        // If the active fragment wants to intercept back press, let this one handle it first
        if (activeFragment instanceof BaseFragment && (((BaseFragment) activeFragment).interceptBack())) {
            return;
        }

        // The order is: the active fragment's own handling first, then the navigation stack
        // cleanup, then either the default back behaviour or this activity's exit logic.
        NavigationStackManager.sharedInstance().cleanFragments();
        if (NavigationStackManager.sharedInstance().shouldFragmentsBeRemovedFirst()) {
            super.onBackPressed();
            // After the default back handling, the logo, hidden title and drawer indicator are
            // applied again.
            restoreActionBar();
        } else {
            if (mDoubleBackToExitPressedOnce) {
                this.finish();
                return;
            }

            // Only the main menu arms the double-press exit. For example, back on the map loads
            // the dashboard; back on the main menu shows a toast, and a second back within 2 s
            // finishes the activity.
            if (activeFragment instanceof MainMenuFragment) {
                this.mDoubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press Back again to quit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDoubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_DASHBOARD);
            }
        }
    }

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return this.mNavigationDrawerFragment;
    }

    private void startAppFirstTime() {
        Bundle args = new Bundle(1);
        args.putBoolean("isDownloading", true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        introFragment = new IntroFragment();
        introFragment.setArguments(args);
        transaction.add(R.id.contentView, introFragment);
        transaction.setCustomAnimations(R.anim.fast_fade_in, R.anim.fast_fade_out);
        transaction.commit();

        // The first callback fires when the download ends and the second on progress, with
        // the percentage-style value in arg1. Both use introFragment, which is assigned above
        // before the download starts.
        ContentManager.sharedInstance().startAppFirstTime(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Without content there is nothing to show; the next start tries again.
                if (ContentManager.sharedInstance().mContentObject == null) {
                    Toast.makeText(MasterActivity.this, "Unable to download the park's content. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
                // The intro leaves its downloading state but stays on screen until
                // closeIntroFragment removes it.
                introFragment.disableDownloadingState();

                MapFragment mapFragment = (MapFragment) fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP);
                // The loader's result is cast to MapFragment and its markers are reloaded after
                // the download.
                mapFragment.reloadMarkers();

                // Drawer setup and intent handling run only after content exists, on this path and
                // on the normal start path alike.
                startRestOfServices();
                return true;
            }
        }, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                introFragment.updateProgress(message.arg1);
                return true;
            }
        });
    }

    /**
     * Removes the first-run overlay. It relies on introFragment, which only startAppFirstTime
     * assigns.
     */
    public void closeIntroFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(introFragment);
        transaction.commit();
    }

    private void startAppAsNormal() {
        ContentManager.sharedInstance().loadContentInMemory(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // If we still dont have any content on memory
                if (ContentManager.sharedInstance().mContentObject == null) {
                    // Falls back to the full download path, which adds the intro overlay again.
                    startAppFirstTime();
                } else {
                    // Get news articles
                    ContentManager.sharedInstance().loadNewNews();

                    // There is content in memory. Let's start rest of services
                    startRestOfServices();

                    // Pull last content in the background.
                    // No callback is registered in this instance.
                    ContentManager.sharedInstance().updateInBackground();
                }
                return true;
            }
        });
    }

    private boolean previouslyStarted() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getBoolean(getString(R.string.pref_previously_started), false);
    }

    public void loadMap() {
        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP);
    }

    public void loadTalkTimes() {
        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_TALKS);
    }

    /**
     * The talk id travels as the "eventId" argument of the talks fragment, the same key used for
     * notification intents in startRestOfServices.
     */
    public void loadTalkTime(String id) {
        Bundle args = new Bundle(1);
        args.putString("eventId", id);

        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_TALKS, args);
    }

    public void loadAnimalCollection() {
        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_COLLECTION);
    }

    public void loadNews(JSONObject json) {
        Bundle args = new Bundle(1);
        // The news item is passed as serialized JSON under "screenData", the same key used when a
        // news intent is replayed after startup.
        args.putString("screenData", json.toString());

        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_NEWS, args);
    }

    public void loadVisitorInformation() {
        fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_INFORMATION);
    }

    private void loadBuyTickets() {
        ContentManager.sharedInstance().openBuyTickets(this);
    }

    public void loadExhibitActivity(String screenInfo) {
        Intent i = new Intent(this, ExhibitActivity.class);
        i.putExtra("Info", screenInfo);
        i.putExtra("Type", "EXHIBIT");
        startActivity(i);

        // overridePendingTransition must follow startActivity to apply to this transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
    }

    public void loadSearchActivity() {
        Intent i = new Intent(this, SearchActivity.class);
        startActivity(i);

        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    public void loadMapWithAttraction(String id) {
        MapFragment mapFragment;
        // When the map is not active, the attraction id goes into the new fragment's arguments.
        // Otherwise it is loaded without arguments. In both branches the returned fragment is then
        // centered explicitly.
        if (!fragmentLoader.isCurrentActiveFragment(MapFragment.class)) {
            Bundle args = new Bundle();
            args.putString("attractionId", id);
            mapFragment = (MapFragment) fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP, args);
        } else {
            mapFragment = (MapFragment) fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_MAP);
        }

        mapFragment.centerMapOnAttraction(id);
    }

    private void startRestOfServices() {
        // Set up Navigation Drawer
        setUpNavigationDrawer();

        //set up map
        getNavigationDrawerFragment().selectItem(NavigationDrawerFragment.MENU_OPTIONS.ZOO_MAP.getValue());

        // See if there is a notification waiting for processing
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String call = bundle.getString("intent_call");
            String id = bundle.getString("id");
            // A notification extra "intent_call" equal to "TALK_TIMES_INTENT_CALL" opens the talks
            // screen for the "id" extra, which may be null.
            if (call != null) {
                // See if there is a pending talk event to which we need to go to
                if (call.equals("TALK_TIMES_INTENT_CALL")) {
                    Bundle args = new Bundle(1);
                    args.putString("eventId", id);

                    fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_TALKS, args);
                }
            }
        }

        // If the app is starting for the first time while a newsIntent is submitted,
        // once the download is over, let's process that news intent
        try {
            // Check for news item
            String jsonString = getIntent().getStringExtra("newsItem");

            // Check for exhibit item
            String exhibitString = getIntent().getStringExtra("exhibitItem");
            // Process news item intent
            if (jsonString != null) {
                // Parsing and re-serializing checks that the extra is JSON. Malformed text throws
                // JSONException, which is caught below, so the news screen is skipped.
                JSONObject json = new JSONObject(jsonString);
                Bundle args = new Bundle(1);
                args.putString("screenData", json.toString());

                fragmentLoader.loadFragment(mFragmentContainerView, FragmentType.FRAGMENT_NEWS, args);
            }
            // We need to process a exhibit item intent instead
            else if (exhibitString != null) {
                loadExhibitActivity(exhibitString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the drawer closed or unlocks it. It returns silently when the layout has no
     * drawer_layout.
     */
    private void disableDrawerSwipe(boolean disable) {
        DrawerLayout mDL = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (mDL == null)
            return;

        if (disable)
            mDL.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            mDL.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    protected void setUpNavigationDrawer() {
        // If the layout has no drawer fragment, the field stays null and setUp is skipped.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));
        }
    }

    /**
     * Shows the logo instead of a title and uses the drawer icon as the home indicator.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.logo);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        }
    }

    public void removeActionBar() {
        // The cast requires the container to be laid out as a direct child of DrawerLayout. The
        // top margin is zeroed so content fills the space of the hidden toolbar.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mFragmentContainerView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mFragmentContainerView.setLayoutParams(params);

        getSupportActionBar().hide();
    }

    public void addActionBar() {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mFragmentContainerView.getLayoutParams();
        // Restores the 61 dp top margin so content sits below the toolbar again. Change this
        // together with removeActionBar, which zeroes it.
        params.setMargins(0, UiUtils.dpToPixel(this, 61), 0, 0);
        mFragmentContainerView.setLayoutParams(params);

        getSupportActionBar().show();
    }

    /**
     * Runs on every resume. A dialog appears only for user-resolvable errors; other failures show
     * nothing.
     */
    private void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
    }

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public void showBusy(boolean busy) {
        this.showBusyWithMessage(busy, null);
    }

    public void showBusyWithMessage(boolean busy, String message) {
        // Each busy call creates a new non-cancelable dialog. A false call dismisses the latest
        // one if any exists.
        if (busy == true) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
            if (message != null) {
                mDialog.setMessage(message);
            }

            mDialog.show();
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
