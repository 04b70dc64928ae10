/*
 * Exercises the rules behind the app's managers and services under Robolectric, one rule per test.
 * Each test first builds the state it needs through Harness, either a launched MasterActivity or
 * just loaded content. It reaches the managers through their sharedInstance() singletons and often
 * edits the JSON returned by ContentManager in place to create edge cases, such as a missing
 * coordinate, a removed range or a shared talk time. Alarm checks read the shadow AlarmManager
 * through alarms(). The private helpers turn a talk list's first row, and the activities'
 * finishing flags, into strings that the assertions compare.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Tile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.Managers.SearchManager;
import org.welnetor.companion.Managers.SearchResultItem;
import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.TalkTimesAdapter;
import org.welnetor.companion.apihandle.PinLoadCallback;
import org.welnetor.companion.apihandle.PinLoader;
import org.welnetor.companion.apihandle.VersionChecker;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionOpeningTimes;
import org.welnetor.companion.services.LocalMapTileProvider;
import org.welnetor.companion.services.MapPinClass;
import org.welnetor.companion.services.Serialiser;

/**
 * The rules that the screens and services rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Id of the achievement that the assertions below expect to complete only once an animal from
     * each remaining group has been collected, and to be queued last for display.
     */
    private static final String ALL_ANIMALS = "4ee0c06e-4402-4a04-929b-02b69478904c";

    @Test
    public void achievementsIgnoreGroupsWithoutOneAndAreQueuedOnce() throws Exception {
        Harness.launch();
        // The reptiles lose their achievement: finding the other groups then finds all animals.
        JSONArray achievements = ContentManager.sharedInstance().getContentForKey("achievements").getJSONArray("collection");
        // The array is edited in place before any animal is collected, so every collect call below
        // already sees the shortened achievements list.
        achievements.remove(2);
        for (String animal : new String[]{"animal-lion", "animal-tiger", "animal-chimpanzee"})
            AnimalManager.sharedInstance().collectAnimal(animal);
        // Three of the four animals are not enough: the orangutan is still missing.
        assertFalse(AchievementsManager.sharedInstance().isAchievementComplete(ALL_ANIMALS));
        // Collecting an animal that is already held returns false, so a repeat is not treated as a
        // new find.
        assertFalse(AnimalManager.sharedInstance().collectAnimal("animal-lion"));
        AnimalManager.sharedInstance().collectAnimal("animal-orangutan");
        // The fourth animal completes the achievement even though no reptile was ever collected.
        assertTrue(AchievementsManager.sharedInstance().isAchievementComplete(ALL_ANIMALS));

        // Completing an achievement that is already complete must not queue it a second time; the
        // drain below expects each id exactly once.
        AchievementsManager.sharedInstance().completeAchievement(ALL_ANIMALS);
        ArrayList<String> shown = new ArrayList<>();
        // Drains the display queue: each returned id is marked shown and recorded, and the loop
        // stops when getNextAchievementToShow returns null.
        for (String next; (next = AchievementsManager.sharedInstance().getNextAchievementToShow()) != null; shown.add(next))
            AchievementsManager.sharedInstance().achievementShown(next);
        // The group achievements come out first, in content order, and ALL_ANIMALS comes last.
        assertEquals(java.util.Arrays.asList("achievement-big-cats", "achievement-primates", ALL_ANIMALS), shown);
    }

    @Test
    public void amenitySelectionKeepsOneCopyPerIdAndGivesAPinPerLocationSkippingBrokenOnes() throws Exception {
        Harness.launch();
        AmenitiesManager amenities = AmenitiesManager.sharedInstance();
        amenities.selectAmenity("amenity-toilets");
        // A second select of the same id, followed by a single unselect, leaves nothing selected,
        // so selection holds one copy per id rather than a count.
        amenities.selectAmenity("amenity-toilets");
        amenities.unselectAmenity("amenity-toilets");
        assertFalse(amenities.areAmenitiesSelected());

        // The facilities group has three amenities: all of them are selected, yet that is not
        // every amenity.
        amenities.addAllInGroup("amenity-group-facilities");
        assertEquals(3, amenities.getSelectedAmenities().size());
        assertFalse(amenities.areAllAmenitiesSelected());
        amenities.addAllAmenities();
        assertTrue(amenities.areAllAmenitiesSelected());
        // After everything has been selected, removing the food group deselects its members, such
        // as the cafe.
        amenities.removeAllInGroup("amenity-group-food");
        assertFalse(amenities.isAmenitySelected("amenity-cafe"));

        // Toilets and baby change have two and one locations; first aid's only one is broken.
        JSONObject facilities = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection").getJSONObject(1);
        // Index 1 of the facilities collection is the entry whose only location loses its latitude
        // here, so that location cannot be placed on the map.
        facilities.getJSONArray("collection").getJSONObject(1).getJSONArray("locations").getJSONObject(0).remove("latitude");
        // sPinItem is static and the test reads it after loading, so it is cleared first to keep
        // pins from earlier tests out of the comparison.
        MapFragment.sPinItem.clear();
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // still read.
        final boolean[] loaded = {false};
        new PinLoader(new PinLoadCallback() {
            @Override
            public void PinsLoaded() {
                loaded[0] = true;
            }
        }).execute();
        // The loader reports back through PinsLoaded later, so the test polls for the flag rather
        // than reading sPinItem at once.
        Harness.waitFor("the pins", () -> loaded[0]);
        ArrayList<String> pins = new ArrayList<>();
        for (MapPinClass pin : MapFragment.sPinItem)
            pins.add(pin.mAttractionId);
        // There is one pin per location: two toilet locations give two pins with the same id, and
        // the broken first-aid location gives none.
        assertEquals(java.util.Arrays.asList("amenity-toilets", "amenity-toilets", "amenity-baby-change"), pins);
    }

    @Test
    public void remindersAreKeyedByTalkAndDayAndOnlyTalksToComeGetAnAlarm() throws Exception {
        // This test needs only the content, not an activity.
        JSONObject content = Harness.loadContent();
        TalkTimesAlertManager reminders = TalkTimesAlertManager.sharedInstance();
        // Dates use the dd/MM/yy form, and talk ids end in the lowercase English short weekday
        // name, so when tomorrow is a Friday the lion id is talk-lion-fri.
        String tomorrow = Harness.day(1, "dd/MM/yy");
        String dayAfter = Harness.day(2, "dd/MM/yy");
        String lion = "talk-lion-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH);
        reminders.addNotification(lion, tomorrow);
        // Adding the same talk and day a second time must not schedule a second alarm, as the
        // count of one below shows.
        reminders.addNotification(lion, tomorrow);
        assertTrue(reminders.isAlertSet(lion, tomorrow));
        assertFalse(reminders.isAlertSet(lion, dayAfter));
        // A day whose date is past, and a talk that content lacks, are kept but get no alarm.
        reminders.addNotification(lion, "01/01/20");
        reminders.addNotification("talk-unknown", tomorrow);
        // The lion talk tomorrow was added twice, the lion talk on a past day once and an unknown
        // talk tomorrow once, yet only the first of these has an alarm.
        assertEquals(1, alarms().size());
        reminders.addNotification("talk-chimpanzee-" + Harness.day(2, "EEE").toLowerCase(Locale.ENGLISH), dayAfter);
        assertEquals(2, alarms().size());
        // Removing a reminder also cancels its alarm, which leaves only the chimpanzee one.
        reminders.removeNotification(lion, tomorrow);
        assertEquals(1, alarms().size());
        // The remaining trigger is 11:45 two days ahead, fifteen minutes before the chimpanzee
        // talk at 12:00.
        assertEquals(Harness.at(2, 11, 45), alarms().get(0).getTriggerAtMs());
        // A talk id that content lacks has no event, even though its reminder was stored.
        assertNull(reminders.getEvent("talk-unknown"));

        // Two talks at the same time on the same day each keep their alarm.
        JSONArray days = content.getJSONObject("timedevents").getJSONArray("collection");
        // Every day's first talk gets the same time, so whichever weekday falls two days ahead,
        // two of its talks now share one slot.
        for (int i = 0; i < days.length(); i++)
            days.getJSONObject(i).getJSONArray("collection").getJSONObject(0).put("time", "2016-01-01T12:00:00Z");
        reminders.addNotification("talk-lion-" + Harness.day(2, "EEE").toLowerCase(Locale.ENGLISH), dayAfter);
        // The count rises to two: the lion alarm is added beside the chimpanzee alarm at the same
        // time instead of replacing it.
        assertEquals(2, alarms().size());
    }

    @Test
    public void theVersionCheckHandsAVersionToItsCallback() throws Exception {
        Harness.loadContent();
        final Integer[] version = {null};
        // The callback stores whatever version arrives; the field stays null until the callback
        // runs, so waiting for a non-null value proves that it was called.
        new VersionChecker(received -> version[0] = received).execute();
        Harness.waitFor("the version", () -> version[0] != null);
    }

    @Test
    public void searchMatchesAnimalAndExhibitTitlesIgnoringCaseAndStartsAfresh() throws Exception {
        Harness.loadContent();
        ArrayList<String> titles = new ArrayList<>();
        // The query is in upper case while the titles are mixed case, so the match has to ignore
        // case.
        for (SearchResultItem item : SearchManager.sharedInstance().findAllWithString("TORT"))
            titles.add(item.getSearchResultType() + " " + item.getString("title"));
        assertEquals(java.util.Arrays.asList("ANIMAL Giant tortoise"), titles);
        // A word that appears only in an exhibit still yields a result, so exhibits are searched
        // as well as animals.
        assertEquals(1, SearchManager.sharedInstance().findAllWithString("monsoon").size());
        // A query with no match returns an empty list, so results from the two earlier searches
        // are not carried over.
        assertEquals(0, SearchManager.sharedInstance().findAllWithString("Bali").size());
    }

    @Test
    public void openingHoursComeFromTheRangeHoldingTodayShortenedOnTheHour() throws Exception {
        MasterActivity activity = Harness.launch();
        JSONArray ranges = ContentManager.sharedInstance().getContentForKey("openingtimes").getJSONArray("collection");
        // The label asserted below shows that index 1 is the range holding today; 6:00PM is
        // shortened to 6PM, while 9:30AM keeps its minutes.
        ranges.getJSONObject(1).put("openTime", "9:30AM").put("closeTime", "6:00PM");
        // A fresh row is built after the edit, so it reads the changed range.
        TextView label = new MenuOptionOpeningTimes(activity, null).getLayout().findViewById(R.id.timesLabel);
        assertEquals("9:30AM - 6PM", label.getText().toString());

        // With no range on the day, the talks make way for a closed or a coming-soon row.
        ranges.remove(1);
        // With no range covering today, the opening-times row shows CLOSED.
        assertEquals("CLOSED", ((TextView) new MenuOptionOpeningTimes(activity, null).getLayout().findViewById(R.id.timesLabel)).getText().toString());
        // Of the two days asked for, which are one day apart, the later one shows the park-closed
        // header and the earlier one the coming-soon header, each followed by a single further
        // row.
        assertEquals("THE PARK IS CLOSED TODAY", headerRow(activity, "25/12/26"));
        assertEquals("TALK TIMES COMING SOON", headerRow(activity, "24/12/26"));
    }

    @Test
    public void theNextTalkIsTheFirstOfTodaysTalksStillToCome() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now between noon and one: the lion (9:00) and the chimpanzees
            // (12:00) are over, the tortoises (15:30) come next.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // The offset is 12 minus the UTC hour, so the local time becomes 12:xx: at 15:20 UTC
            // the offset is -3, and GMT-3 gives 12:20.
            int offset = 12 - utcHour;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+d", offset)));
            // The launch comes after the zone change, so the activity reads the shifted local
            // time.
            MasterActivity activity = Harness.launch();
            Harness.openRow(activity, MENU_OPTIONS.TODAY_AT_CHESTER_ZOO);
            ArrayList<String> titles = new ArrayList<>();
            android.view.ViewGroup menu = activity.findViewById(R.id.mmMenuLayout);
            // Only children that have a title view are counted, so dividers and rows without text
            // drop out.
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView title = menu.getChildAt(i).findViewById(R.id.title);
                if (title != null)
                    titles.add(title.getText().toString());
            }
            // The tortoise talk sits between the booking row and the talks heading as the one next
            // talk shown.
            assertEquals(java.util.Arrays.asList("BOOK TICKETS", "Tortoise talk", "ANIMAL TALKS"), titles);
        } finally {
            // Restores the original default zone so that later tests run in the zone they started
            // with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void navigationStackPopsKeepEverythingUpToTheKeyAndTheRoot() throws Exception {
        NavigationStackManager stack = NavigationStackManager.sharedInstance();
        Fragment[] fragments = {new Fragment(), new Fragment(), new Fragment(), new Fragment()};
        for (int i = 0; i < fragments.length; i++)
            stack.registerFragmentForKey(fragments[i], "f" + i);
        // A second fragment registered under f1 means that key now appears twice in the stack.
        stack.registerFragmentForKey(new Fragment(), "f1");
        // A key that is not in the stack is expected to leave it unchanged.
        stack.popToFragmentWithKey("missing");
        stack.popToFragmentWithKey("f1");
        // shouldFragmentsBeRemovedFirst is checked between two pops: it is true after the first
        // and false after the second.
        stack.popFragment();
        assertTrue(stack.shouldFragmentsBeRemovedFirst());
        stack.popFragment();
        assertFalse(stack.shouldFragmentsBeRemovedFirst());

        Activity[] activities = new Activity[3];
        for (int i = 0; i < activities.length; i++) {
            // Each activity is really created, so isFinishing reports its own flag.
            activities[i] = Robolectric.buildActivity(Activity.class).create().get();
            stack.registerActivityForKey(activities[i], "a" + i);
        }
        stack.popToActivityWithKey("a1");
        // Popping to a1 finishes only a2, which sits above the key; a0 and a1 stay.
        assertEquals("[false, false, true]", finishing(activities));
        stack.popToRootActivity();
        // Popping to the root also finishes a1 and keeps only a0.
        assertEquals("[false, true, true]", finishing(activities));
    }

    @Test
    public void savedListsSurviveARestartAndAnUnreadableOneStartsEmpty() throws Exception {
        Harness.loadContent();
        ArrayList<String> ids = new ArrayList<>(java.util.Arrays.asList("animal-lion", "animal-tiger"));
        // The list is saved under the key that the animal manager reads, so the count of two below
        // comes from this file.
        Serialiser.saveObjectToFile(ids, "collectedAnimals");
        assertEquals(ids, Serialiser.getObjectFromFile("collectedAnimals"));
        assertEquals(2, AnimalManager.sharedInstance().getNumberOfCollectedAnimals());

        // The file name is the key followed by .dat, the name the read below is expected to use;
        // plain text cannot be read back as a saved object.
        try (FileOutputStream out = new FileOutputStream(new File(ContentManager.sBaseContentFolder, "collectedAchievements.dat"))) {
            out.write("not a saved list".getBytes());
        }
        // An unreadable file reads as null rather than throwing.
        assertNull(Serialiser.getObjectFromFile("collectedAchievements"));
        // The manager treats an unreadable list as empty, so nothing is complete.
        assertFalse(AchievementsManager.sharedInstance().isAchievementComplete("achievement-big-cats"));
    }

    @Test
    public void tilesComeFromTheAssetsAndMissingOnesAreBlank() throws Exception {
        Harness.loadContent();
        LocalMapTileProvider tiles = new LocalMapTileProvider(RuntimeEnvironment.getApplication().getAssets());
        // Both the stored tile and the missing ones are compared with this file's bytes, so the
        // stored tile is itself the blank image.
        byte[] blank = Files.readAllBytes(new File("src/main/assets/map/18/128968/85118.png").toPath());
        // The arguments are x, y and zoom, matching the map/zoom/x/y.png path of the file above.
        Tile stored = tiles.getTile(128968, 85118, 18);
        assertArrayEquals(blank, stored.data);
        // Swapping x and y asks for a tile that the assets lack.
        assertArrayEquals(blank, tiles.getTile(85118, 128968, 18).data);
        // A different zoom level falls back to the blank image as well.
        assertArrayEquals(blank, tiles.getTile(1, 2, 16).data);
        // A delta of 0 demands the exact latitude.
        assertEquals(53.2265, tiles.getCentrePoint().latitude, 0);
    }

    /**
     * Builds a talk-times list for the given dd/MM/yy day and returns the text of its first row's
     * title, asserting along the way that the adapter gives exactly two rows.
     */
    private static String headerRow(MasterActivity activity, String day) {
        TalkTimesAdapter adapter = new TalkTimesAdapter(activity);
        adapter.setSelectedDay(day);
        ListView list = new ListView(activity);
        // A list that wraps its rows asks for each of them in one pass.
        list.setAdapter(adapter);
        // The height is bounded at 5000 with AT_MOST, so the list lays out its rows before the
        // first one is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        String title = ((TextView) adapter.getView(0, null, list).findViewById(R.id.ttTitle)).getText().toString();
        assertEquals(2, adapter.getCount());
        return title;
    }

    /**
     * Joins each activity's isFinishing flag in order, for example [false, false, true], so that
     * one string comparison checks them all.
     */
    private static String finishing(Activity[] activities) {
        boolean[] states = new boolean[activities.length];
        for (int i = 0; i < activities.length; i++)
            states[i] = activities[i].isFinishing();
        return java.util.Arrays.toString(states);
    }

    /**
     * Returns the alarms that Robolectric's shadow AlarmManager holds for the test application.
     */
    private static java.util.List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
