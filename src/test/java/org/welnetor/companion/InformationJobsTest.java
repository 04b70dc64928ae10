/*
 * Robolectric tests that drive MasterActivity to the visitor-information pager and to a news
 * story, then check what each screen shows and which intents or map state its buttons produce.
 * Both tests read and edit the shared ContentManager content before or while the screens use it.
 * Harness helpers launch the activity, open drawer rows, poll for conditions and return the
 * fragment on screen. The map checks read MapFragment's static pin lists, so they describe
 * whatever the map placed last.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.NewsStoryFragment;
import org.welnetor.companion.services.MapPinClass;

/**
 * Visitor information and a news story.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest {

    @Test
    public void visitorInformationHasAPagePerEntryWithMapAndTravelLinks() throws Exception {
        MasterActivity activity = Harness.launch();
        // A maps app that takes geo: links.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter needs that
        // category as well as the action and the geo scheme for the map button's intent to resolve
        // to this activity.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, geo);

        // A page that the app has no pictures for still gets its button.
        ContentManager.sharedInstance().getContentForKey("information").getJSONArray("collection").getJSONObject(1).put("id", "new-page");
        // The content is edited before the row opens, so the pager built for this screen sees the
        // changed id on its second entry, the food page checked below.
        Harness.openRow(activity, MENU_OPTIONS.VISITOR_INFORMATION);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // One page per entry of the information collection in the test content.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Getting here", pager.getAdapter().getPageTitle(0));
        // The pager keeps one page on each side of the current one by default, so pages 0 and 1
        // both exist here without swiping.
        View gettingHere = page(activity, pager, 0);
        TextView action = gettingHere.findViewById(R.id.actionButton);
        assertEquals("FIND US ON THE MAP", action.getText().toString());
        assertEquals(View.VISIBLE, gettingHere.findViewById(R.id.navigationOptions).getVisibility());
        action.performClick();
        // The map button sends a geo: query holding the entry's coordinates and its label in
        // brackets.
        assertEquals("geo:0,0?q=53.2265,-2.8825 (Wildlife Park)", shadowOf(activity).getNextStartedActivity().getDataString());
        gettingHere.findViewById(R.id.railButton).performClick();
        assertEquals("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/rail",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The second entry, renamed above, still shows its map button but hides the travel
        // options.
        View food = page(activity, pager, 1);
        assertEquals(View.GONE, food.findViewById(R.id.navigationOptions).getVisibility());
        TextView seeOnMap = food.findViewById(R.id.actionButton);
        assertEquals("SEE ON ZOO MAP", seeOnMap.getText().toString());
        seeOnMap.performClick();
        // The button switches to the map and selects the page's amenity; the wait polls until the
        // map fragment is on screen with three pins placed.
        Harness.waitFor("the food pins", () -> Harness.active(activity) instanceof MapFragment && MapFragment.sPinMarkers.size() == 3);
        assertTrue(AmenitiesManager.sharedInstance().isAmenitySelected("amenity-picnic"));
        // Every placed pin is an amenity pin, so no animal or exhibit pins remain after the
        // switch.
        for (MapPinClass pin : MapFragment.sPinItem)
            assertEquals("AMENITY", pin.mId);
    }

    @Test
    public void newsStoryShowsItsTextDateImageAttractionsAndShares() throws Exception {
        MasterActivity activity = Harness.launchLater();
        Harness.openRow(activity, MENU_OPTIONS.TODAY_AT_CHESTER_ZOO);
        // The featured news text on the dashboard opens that story.
        Harness.tappable(activity.findViewById(R.id.newsFeatureText)).performClick();
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof NewsStoryFragment);
        assertEquals("Tiger cubs born", Harness.text(activity, R.id.newsTitleLabel));
        assertEquals("01/06/2024", Harness.text(activity, R.id.newsDateLabel));
        assertEquals("ZOO NEWS", Harness.text(activity, R.id.newsType));
        String html = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The body goes into the WebView as HTML data, so the check reads the last string passed
        // to loadDataWithBaseURL.
        assertTrue(html.contains("Keepers feed them at ~2pm. Read more on <a href=\"http://www.wildlife-park.example/~/news\">"));
        ImageView header = activity.findViewById(R.id.newsHeaderImage);
        // The header image arrives asynchronously, so the test polls until the ImageView holds a
        // drawable.
        Harness.waitFor("the header image from the news media endpoint", () -> header.getDrawable() != null);

        activity.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries the story's web address as plain text.
        assertEquals("http://www.wildlife-park.example/news/1", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.attractionButton1).performClick();
        Harness.waitFor("the tiger's pin", () -> Harness.active(activity) instanceof MapFragment
                && "Kirana the tiger".equals(Harness.text(activity, R.id.AnimalText)));

        // The second news entry is passed straight to loadNews; its different type label shows the
        // story screen follows whichever entry it is given.
        JSONObject field = ContentManager.sharedInstance().getContentForKey("news").getJSONArray("collection").getJSONObject(1);
        activity.loadNews(field);
        Harness.settle();
        assertEquals("FIELD NEWS", Harness.text(activity, R.id.newsType));
    }


    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; if that
     * position has not been created, findFragmentByTag returns null and getView throws.
     */
    private static View page(MasterActivity activity, ViewPager pager, int position) {
        Fragment page = Harness.active(activity).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page.getView();
    }
}
