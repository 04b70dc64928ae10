/*
 * Robolectric tests of MasterActivity's navigation: drawer rows that swap the shown fragment or
 * start a browser, the dashboard tiles and their targets, and the order in which back closes
 * panels, pop-ups and screens. Rows are opened through Harness.openRow and checked through
 * Harness.active, which returns the fragment on screen. The ContentManager singleton's content is
 * edited mid-test to show how screens react to a missing or refetched entry. Private helpers at
 * the end find the dashboard, its news tiles, the information pop-up and the toolbar's home
 * button, and step the drawer's animation frame by frame.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.CollectionFragment;
import org.welnetor.companion.fragments.MainMenuFragment;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.NewsStoryFragment;
import org.welnetor.companion.fragments.SettingsFragment;
import org.welnetor.companion.fragments.TalkTimesFragment;
import org.welnetor.companion.fragments.VisitorInformationFragment;
import org.welnetor.companion.fragments.PopUpFragments.InformationPopUpFragment;

/**
 * The drawer, the dashboard's tiles and the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    @Test
    public void drawerRowsOpenTheirScreensAndHighlightTheShownOne() throws Exception {
        MasterActivity activity = Harness.launch();
        // Each row paired with the fragment class it must put on screen.
        Object[][] rows = {
                {MENU_OPTIONS.TODAY_AT_CHESTER_ZOO, MainMenuFragment.class},
                {MENU_OPTIONS.VISITOR_INFORMATION, VisitorInformationFragment.class},
                {MENU_OPTIONS.ANIMAL_COLLECTION, CollectionFragment.class},
                {MENU_OPTIONS.TALK_TIMES, TalkTimesFragment.class},
                {MENU_OPTIONS.SETTINGS, SettingsFragment.class},
                {MENU_OPTIONS.ZOO_MAP, MapFragment.class}};
        // The drawer fragment's view is the ListView itself.
        ListView list = (ListView) activity.getNavigationDrawerFragment().getView();
        for (Object[] row : rows) {
            MENU_OPTIONS option = (MENU_OPTIONS) row[0];
            Harness.openRow(activity, option);
            assertEquals(row[1], Harness.active(activity).getClass());
            for (int i = 0; i < list.getCount(); i++) {
                // Views are built afresh with no recycled view, so each background reflects the
                // adapter's current highlight: black at alpha 50 of 255 for the row whose index
                // equals the option's value, transparent for the rest.
                int background = ((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor();
                assertEquals(i == option.getValue() ? Color.argb(50, 0, 0, 0) : Color.TRANSPARENT, background);
            }
        }

        // This row starts a browser on the tickets page instead of showing a fragment.
        Harness.openRow(activity, MENU_OPTIONS.BUY_TICKETS);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.wildlife-park.example/tickets", browser.getDataString());
        // Content without tickets opens nothing.
        ContentManager.sharedInstance().mContentObject.remove("tickets");
        // Queued started intents are drained so the null check below sees only what the second tap
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null)
            continue;
        Harness.openRow(activity, MENU_OPTIONS.BUY_TICKETS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The toolbar's home button opens and closes the drawer.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's navigation button is found as its first ImageButton child.
        View home = navigationButton(activity.findViewById(R.id.toolbar));
        home.performClick();
        // The drawer moves only as frames are drawn, so each click is followed by a slide before
        // its state is checked.
        slide(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.performClick();
        slide(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void dashboardTilesShowTodayAndOpenWhatTheyName() throws Exception {
        MasterActivity activity = Harness.launchLater();

        LinearLayout menu = dashboard(activity);
        // Opening hours, then collected count 0 out of a total of 6.
        assertEquals("10AM - 5PM", ((TextView) menu.findViewById(R.id.timesLabel)).getText().toString());
        assertEquals("0", ((TextView) menu.findViewById(R.id.collectedLabel)).getText().toString());
        assertEquals("/6", ((TextView) menu.findViewById(R.id.totalLabel)).getText().toString());
        // The news tiles follow the last header, the first one featured.
        View featured = menu.findViewById(R.id.newsFeatureText);
        assertEquals("Featured: Tiger cubs born", ((TextView) featured).getText().toString());
        // Three news tiles after the featured one's header.
        assertEquals(3, countNewsTiles(menu));
        // News fetched again while the dashboard shows replaces its tiles.
        Object news = ContentManager.sharedInstance().getContentForKey("news");
        ContentManager.sharedInstance().loadNewNews();
        Harness.waitFor("the news", () -> ContentManager.sharedInstance().getContentForKey("news") != news);
        Harness.settle();
        // The layout is read again from the activity; three tiles after the refresh means the old
        // tiles were replaced, not added to.
        assertEquals(3, countNewsTiles(activity.findViewById(R.id.mmMenuLayout)));

        Object[][] tiles = {
                {R.id.timesLabel, TalkTimesFragment.class},
                {R.id.collectedLabel, CollectionFragment.class},
                {R.id.newsFeatureText, NewsStoryFragment.class}};
        for (Object[] tile : tiles) {
            // dashboard reopens the row on each pass, since each tap leaves the dashboard for
            // another screen.
            Harness.tappable(dashboard(activity).findViewById((Integer) tile[0])).performClick();
            Harness.settle();
            assertEquals(tile[1], Harness.active(activity).getClass());
        }

        // The next talk today sits above the talks tile; both open talk times.
        menu = dashboard(activity);
        // The next talk's row is found by a title matching one of today's talks; the loop stops at
        // the first match.
        java.util.List<String> todaysTalks = java.util.Arrays.asList("Lion talk", "Chimpanzee feed", "Tortoise talk", "Tiger evening talk");
        View nextTalk = null;
        for (int i = 0; i < menu.getChildCount() && nextTalk == null; i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.title);
            if (title != null && todaysTalks.contains(title.getText().toString()))
                nextTalk = menu.getChildAt(i);
        }
        assertNotNull(nextTalk);
        nextTalk.performClick();
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof TalkTimesFragment);

        // findViewById returns the first match in tree order; tapping that title starts the
        // tickets page.
        Harness.tappable(dashboard(activity).findViewById(R.id.title)).performClick();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.wildlife-park.example/tickets", tickets.getDataString());

        // The check-in image starts Facebook's own activity.
        Harness.tappable(dashboard(activity).findViewById(R.id.checkInImage)).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesPanelsAndPopUpsFirstThenGoesToTheDashboardThenQuitsOnTheSecondPress() throws Exception {
        MasterActivity activity = Harness.launch();
        MapFragment map = (MapFragment) Harness.active(activity);
        // The first pin is tapped through the fragment's own click handler.
        map.onMarkerClick(MapFragment.sPinMarkers.get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_animal_details).getVisibility());
        // The first back closes only the panel and keeps the map on screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.more_animal_details).getVisibility());
        assertTrue(Harness.active(activity) instanceof MapFragment);
        // Another screen over the map and back: the closed panel stays closed.
        Harness.controller.pause().resume();
        Harness.waitFor("the pins", () -> MapFragment.sPinMarkers.size() == MapFragment.sPinItem.size() && !MapFragment.sPinMarkers.isEmpty());
        Harness.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.more_animal_details).getVisibility());

        Harness.openRow(activity, MENU_OPTIONS.ANIMAL_COLLECTION);
        // Opening the collection brings up an information pop-up; back then dismisses only the
        // pop-up and leaves the collection shown.
        Harness.waitFor("the information pop-up", () -> popUp(activity) != null);
        activity.onBackPressed();
        Harness.settle();
        assertEquals(null, popUp(activity));
        assertTrue(Harness.active(activity) instanceof CollectionFragment);

        activity.onBackPressed();
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof MainMenuFragment);
        // On the dashboard the first back only shows a toast and the second finishes the activity.
        activity.onBackPressed();
        assertEquals("Press Back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Lets the drawer's slide run to its end: it moves as frames are drawn. */
    private static void slide(MasterActivity activity) {
        // Five rounds of 300 ms idle time plus a draw of the decor view into a 1x1 bitmap, 1.5 s
        // in all, give the frame-driven slide time to finish.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    private static LinearLayout dashboard(MasterActivity activity) throws InterruptedException {
        // Opening the row each call returns the current layout even after a tile has switched
        // screens.
        Harness.openRow(activity, MENU_OPTIONS.TODAY_AT_CHESTER_ZOO);
        return activity.findViewById(R.id.mmMenuLayout);
    }

    /**
     * Counts direct children of the menu that hold a newsText view, one per news tile.
     */
    private static int countNewsTiles(ViewGroup menu) {
        int count = 0;
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i).findViewById(R.id.newsText) != null)
                count++;
        return count;
    }

    /**
     * Returns the view of the first InformationPopUpFragment the activity's fragment manager
     * holds, or null when none is shown.
     */
    private static View popUp(MasterActivity activity) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof InformationPopUpFragment)
                return fragment.getView();
        return null;
    }

    /**
     * Takes the first ImageButton child, the toolbar's navigation button; a toolbar without one
     * fails the test.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("the toolbar has no home button");
    }
}
