/*
 * Robolectric tests of the map inside MasterActivity and of the amenities, exhibit and search
 * activities that lead back to it. Each test launches MasterActivity through Harness, works the
 * map through the GoogleMap it exposes, then follows started intents or activities and checks the
 * pins and animal panel that result. The amenity selection lives in the AmenitiesManager singleton
 * and the placed pins in MapFragment's static lists. After changing the selection, a test pauses
 * and resumes the activity before waiting for the pins to match it.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.activities.AmenitiesActivity;
import org.welnetor.companion.activities.AnimalInfoActivity;
import org.welnetor.companion.activities.ExhibitActivity;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.activities.SearchActivity;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.services.LocalMapTileProvider;
import org.welnetor.companion.services.MapPinClass;

/**
 * The map, the amenities filter, the exhibit screen and search.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Test
    public void mapShowsContentPinsOverLocalTilesAndATappedPinOpensItsPanel() throws Exception {
        MasterActivity activity = Harness.launch();
        GoogleMap map = Harness.map(activity);
        // The first tile overlay draws from the app's local tile provider rather than remote
        // tiles.
        assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof LocalMapTileProvider);
        // The test content yields ten markers.
        assertEquals(10, map.getMarkers().size());
        // The lambda returns true only once every marker is visible at full opacity, so the alpha
        // checks below start from a settled state.
        Harness.waitFor("the pins to fade in", () -> {
            for (Marker marker : map.getMarkers())
                if (!marker.isVisible() || marker.getAlpha() != 1.0f)
                    return false;
            return true;
        });

        Marker lion = Harness.pin("animal-lion");
        map.clickMarker(lion);
        // Selecting a pin dims every other marker to half opacity and keeps the chosen one at 1.0;
        // the delta of 0 demands exact values.
        for (Marker marker : map.getMarkers())
            assertEquals(marker == lion ? 1.0f : 0.5f, marker.getAlpha(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_animal_details).getVisibility());
        assertEquals("Asha the lion", ((TextView) activity.findViewById(R.id.AnimalText)).getText().toString());
        // One polygon appears with the selection.
        assertEquals(1, map.getPolygons().size());

        // The panel's button starts AnimalInfoActivity with the pin's type and its JSON in the
        // Info extra; the quoted id is looked for inside that JSON.
        activity.findViewById(R.id.bottombtn).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ANIMAL", profile.getStringExtra("Type"));
        assertTrue(profile.getStringExtra("Info").contains("\"animal-lion\""));

        // Tapping bare map clears the selection: the panel hides, the polygon goes and every
        // marker returns to full opacity.
        map.clickMap(new LatLng(53.2262, -2.8825));
        assertEquals(View.GONE, activity.findViewById(R.id.more_animal_details).getVisibility());
        assertEquals(0, map.getPolygons().size());
        for (Marker marker : map.getMarkers())
            assertEquals(1.0f, marker.getAlpha(), 0);

        // An island pin's button starts ExhibitActivity instead, so the target activity follows
        // the pin's type.
        map.clickMarker(Harness.pin("island-bali"));
        activity.findViewById(R.id.bottombtn).performClick();
        Intent island = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExhibitActivity.class.getName(), island.getComponent().getClassName());
        assertEquals("ISLAND", island.getStringExtra("Type"));
    }

    @Test
    public void aPositionInsideTheParkMovesTheCameraThereAndShowsTheCentreButton() throws Exception {
        // Permissions and the last known fix are set before launch so the map can use the position
        // as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.2255);
        here.setLongitude(-2.8810);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MasterActivity activity = Harness.launch();
        // The centre button shows only once a position is known; the wait polls for it.
        Harness.waitFor("the centre button", () -> activity.findViewById(R.id.navCenter).getVisibility() == View.VISIBLE);
        GoogleMap map = Harness.map(activity);
        // The camera is moved onto the fix exactly.
        assertEquals(new LatLng(53.2255, -2.8810), map.getCameraPosition().target);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void amenityTilesToggleAndTheMapThenShowsOnlyTheSelectedAmenities() throws Exception {
        MasterActivity activity = Harness.launch();
        activity.findViewById(R.id.amenitiesbtn).performClick();
        // Harness.started returns the AmenitiesActivity that the button click started.
        AmenitiesActivity amenities = Harness.started(activity, AmenitiesActivity.class);

        ListView groups = amenities.findViewById(R.id.listamenities);
        // Two amenity groups in the test content, food and drink first.
        assertEquals(2, groups.getAdapter().getCount());
        View food = groups.getAdapter().getView(0, null, groups);
        assertEquals("Food and drink", ((TextView) food.findViewById(R.id.amenities_group_text)).getText().toString());
        GridView tiles = food.findViewById(R.id.amenities_group);
        View cafe = tiles.getAdapter().getView(0, null, tiles);
        // Tapping a tile toggles it: the first tap selects the cafe, the second clears it and
        // leaves nothing selected.
        tiles.performItemClick(cafe, 0, 0);
        assertTrue(AmenitiesManager.sharedInstance().isAmenitySelected("amenity-cafe"));
        tiles.performItemClick(cafe, 0, 0);
        assertTrue(!AmenitiesManager.sharedInstance().areAmenitiesSelected());

        Switch showAll = amenities.findViewById(R.id.ShowallSwitch);
        // As this code behaves, checking the switch leaves no amenity selected and unchecking it
        // selects all of them; the final check clears them again so the single tile tap leaves
        // only the cafe selected.
        showAll.setChecked(true);
        assertTrue(!AmenitiesManager.sharedInstance().areAmenitiesSelected());
        showAll.setChecked(false);
        assertTrue(AmenitiesManager.sharedInstance().areAllAmenitiesSelected());
        showAll.setChecked(true);
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);

        amenities.onBackPressed();
        assertTrue(amenities.isFinishing());
        // Pausing and resuming MasterActivity makes the map place pins again for the new
        // selection; the wait expects two pins, both for the cafe.
        Harness.controller.pause().resume();
        Harness.waitFor("the amenity pins", () -> MapFragment.sPinMarkers.size() == 2);
        for (MapPinClass pin : MapFragment.sPinItem)
            assertEquals("amenity-cafe", pin.mAttractionId);
    }

    @Test
    public void exhibitScreenShowsItsContentLeadsToItsAnimalsAndShares() throws Exception {
        MasterActivity activity = Harness.launch();
        // Harness.learnMore brings up the ExhibitActivity for the given exhibit id.
        ExhibitActivity exhibit = Harness.learnMore(activity, "exhibit-monsoon-forest", ExhibitActivity.class);

        assertEquals("Monsoon Forest", ((TextView) exhibit.findViewById(R.id.newsTitleLabel)).getText().toString());
        assertEquals("01/05/2024", ((TextView) exhibit.findViewById(R.id.newsDateLabel)).getText().toString());
        // The exhibit carries the NEW label in the featured slot.
        assertEquals("NEW", ((TextView) exhibit.findViewById(R.id.featuredTextlabel)).getText().toString());
        WebView text = exhibit.findViewById(R.id.webView);
        // The body is read from the last HTML string passed to the WebView.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Welcome to the Monsoon Forest."));

        exhibit.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(exhibit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.wildlife-park.example/exhibits/monsoon-forest", share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView animals = exhibit.findViewById(R.id.animals_recycler_view);
        // The animals list fills asynchronously, so the test polls for two rows.
        Harness.waitFor("the exhibit's animals", () -> animals.getChildCount() == 2);
        // Tapping an animal finishes the exhibit screen and the master activity shows that
        // animal's panel on the map.
        animals.getChildAt(0).performClick();
        assertTrue(exhibit.isFinishing());
        Harness.waitFor("the crocodile's panel", () -> "Molly the crocodile".equals(
                ((TextView) activity.findViewById(R.id.AnimalText)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_animal_details).getVisibility());
    }

    @Test
    public void searchNeedsThreeLettersFindsAnimalsAndExhibitsAndCentresTheMapOnAResult() throws Exception {
        MasterActivity activity = Harness.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = Harness.started(activity, SearchActivity.class);

        EditText field = search.findViewById(R.id.searchtextfield);
        ListView results = search.findViewById(R.id.listviewsearch);
        // Two letters give no results; with three, "tig" matches both "Sumatran tiger" and "Tiger
        // Terraces", so the match ignores case and finds animals and exhibits, the animal listed
        // first.
        field.setText("Ti");
        assertEquals(0, results.getAdapter().getCount());
        field.setText("tig");
        assertEquals(2, results.getAdapter().getCount());
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("Sumatran tiger", ((TextView) first.findViewById(R.id.searchItemText)).getText().toString());
        View second = results.getAdapter().getView(1, null, results);
        assertEquals("Tiger Terraces", ((TextView) second.findViewById(R.id.searchItemText)).getText().toString());

        // Picking a result finishes the search and the map opens that animal's panel.
        results.performItemClick(first, 0, 0);
        assertTrue(search.isFinishing());
        Harness.waitFor("the tiger's panel", () -> "Kirana the tiger".equals(
                ((TextView) activity.findViewById(R.id.AnimalText)).getText().toString()));

        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity again = Harness.started(activity, SearchActivity.class);
        EditText box = again.findViewById(R.id.searchtextfield);
        box.setText("lion");
        ImageButton cancel = again.findViewById(R.id.searchcancelbtn);
        // The first cancel clears the text and results but keeps the screen; a second cancel on
        // the empty field finishes it.
        cancel.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(0, ((ListView) again.findViewById(R.id.listviewsearch)).getAdapter().getCount());
        assertTrue(!again.isFinishing());
        cancel.performClick();
        assertTrue(again.isFinishing());
    }
}
