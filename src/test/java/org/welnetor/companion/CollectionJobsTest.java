/*
 * Robolectric tests of the animal profile, the collection screen with its queued pop-ups, the
 * badge grid, and achievements. Each test starts from Harness.launch, collects animals through
 * AnimalManager and lets the main looper settle. It then checks which fragment is active, what the
 * pop-ups show and what the managers report. The last test also posts a check-in share result and
 * restarts through Harness.resetApp, showing that the collection and achievements come back from
 * storage. The popUp helper finds a still-added pop-up fragment of one class.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.activities.AnimalInfoActivity;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.CollectionFragment;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.PopUpFragments.AchievementPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.AnimalPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.InformationPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.PopUpFragment;

/**
 * The animal profile, the collection with its pop-ups, and achievements.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * Achievement ids used as they stand; the group achievements are checked by their readable ids
     * instead.
     */
    private static final String CHECK_IN = "38da9b38-fa39-4f92-820a-97d9e91524d5";
    private static final String ALL_ANIMALS = "4ee0c06e-4402-4a04-929b-02b69478904c";

    @Test
    public void animalProfileShowsItsFactsAndCollectingFromTheBarReturnsToTheMainScreen() throws Exception {
        MasterActivity activity = Harness.launch();
        // learnMore taps the lion's map pin and then its panel button, and builds the activity the
        // app asked to start.
        AnimalInfoActivity profile = Harness.learnMore(activity, "animal-lion", AnimalInfoActivity.class);

        assertEquals("ASHA THE LION", Harness.text(profile, R.id.animalname));
        assertEquals("1.2", Harness.text(profile, R.id.heightTextLarge));
        assertEquals("kg", Harness.text(profile, R.id.weightsizevalue));
        assertEquals("Vulnerable", Harness.text(profile, R.id.conservationtextlarge));
        assertEquals("\u2022 Habitat loss", Harness.text(profile, R.id.facttextlarge1));
        profile.findViewById(R.id.websitetextlarge).performClick();
        // The website row starts a view intent whose data is the animal's page.
        assertEquals("http://www.wildlife-park.example/animals/lion", shadowOf(profile).getNextStartedActivity().getDataString());

        View bar = profile.findViewById(R.id.collectionLayoutContainer);
        // The collection bar starts hidden and appears only after the profile scrolls; 400 px down
        // is enough here.
        assertEquals(View.GONE, bar.getVisibility());
        profile.findViewById(R.id.scroller).scrollTo(0, 400);
        assertEquals(View.VISIBLE, bar.getVisibility());
        profile.findViewById(R.id.collectionLayout).performClick();
        // Collecting from the bar adds the animal, finishes the profile and switches the main
        // screen to the collection.
        assertTrue(AnimalManager.sharedInstance().isAnimalInCollection("animal-lion"));
        assertTrue(profile.isFinishing());
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof CollectionFragment);
    }

    @Test
    public void collectionHasAPagePerGroupWithCountsAndShowsItsQueuedPopUps() throws Exception {
        MasterActivity activity = Harness.launch();
        // Collecting straight through the manager also brings up the collection screen once the
        // looper settles.
        AnimalManager.sharedInstance().collectAnimal("animal-lion");
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof CollectionFragment);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Four groups give four pages, and the title counts one of the two big cats.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Big cats", pager.getAdapter().getPageTitle(0));
        assertEquals("1 of 2 found", Harness.text(activity, R.id.collectionTitle));

        // The first visit explains the collection; the queued animal follows.
        Harness.waitFor("the information pop-up", () -> popUp(activity, InformationPopUpFragment.class) != null);
        // The information pop-up's button dismisses it, and only then does the queued animal's
        // pop-up appear.
        popUp(activity, InformationPopUpFragment.class).getView().findViewById(R.id.apuButton).performClick();
        Harness.waitFor("the lion's pop-up", () -> popUp(activity, AnimalPopUpFragment.class) != null);
        PopUpFragment lion = popUp(activity, AnimalPopUpFragment.class);
        assertEquals("You've found the\nAsha the lion", lion.getHeaderTextView().getText().toString());
        // A tap on the pop-up's view closes it; after settling, no AnimalPopUpFragment is still
        // added.
        lion.getView().performClick();
        Harness.settle();
        assertNull(popUp(activity, AnimalPopUpFragment.class));

        // The tiger completes the big cats: both wait for the next visit, then show together.
        AnimalManager.sharedInstance().collectAnimal("animal-tiger");
        // Leaving for the map and coming back counts as the next visit, which shows what was
        // queued.
        Harness.openRow(activity, MENU_OPTIONS.ZOO_MAP);
        Harness.openRow(activity, MENU_OPTIONS.ANIMAL_COLLECTION);
        Harness.waitFor("the queued pop-ups", () -> popUp(activity, AchievementPopUpFragment.class) != null);
        assertEquals("animal-tiger", popUp(activity, AnimalPopUpFragment.class).getContent().getString("id"));
        assertEquals("You earned this achievement for finding all big cats!",
                popUp(activity, AchievementPopUpFragment.class).getHeaderTextView().getText().toString());
        // The pager is expected on index 3 once the queued pop-ups show.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // Nothing is left queued once both pop-ups show.
        assertNull(AnimalManager.sharedInstance().getNextAnimalToShow());
        assertNull(AchievementsManager.sharedInstance().getNextAchievementToShow());
    }

    @Test
    public void aBadgeOpensItsPopUpWhichSharesOrLeadsToTheMap() throws Exception {
        MasterActivity activity = Harness.launch();
        AnimalManager.sharedInstance().collectAnimal("animal-lion");
        Harness.settle();
        // Marks the lion as already shown and turns off first load, so no queued or information
        // pop-up opens over the badge tap.
        AnimalManager.sharedInstance().animalShown("animal-lion");
        activity.getSharedPreferences("AchievementPrefs", 0).edit().putBoolean("IsFirstTimeLoad", false).commit();

        GridView badges = activity.findViewById(R.id.gridView);
        // Builds badge 0's view from the adapter and clicks it; badge 0 is the collected lion and
        // badge 1 the uncollected tiger.
        badges.getAdapter().getView(0, null, badges).performClick();
        Harness.settle();
        PopUpFragment lion = popUp(activity, AnimalPopUpFragment.class);
        assertEquals("SHARE", lion.getActionButton().getText().toString());
        lion.getActionButton().performClick();
        assertEquals(View.VISIBLE, lion.getView().findViewById(R.id.apuShareView).getVisibility());
        // The photo button starts a chooser; the share button starts the Facebook activity.
        lion.getView().findViewById(R.id.apuPhotoButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        lion.getShareButton().performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        lion.dismissPopUp();

        badges.getAdapter().getView(1, null, badges).performClick();
        Harness.settle();
        PopUpFragment tiger = popUp(activity, AnimalPopUpFragment.class);
        assertEquals("Find this animal on the map to unlock its badge", tiger.getHeaderTextView().getText().toString());
        assertEquals("EXPLORE ON MAP", tiger.getActionButton().getText().toString());
        // For an uncollected animal, the action button leads to the map screen.
        tiger.getActionButton().performClick();
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof MapFragment);
    }

    @Test
    public void achievementsForGroupsAllAnimalsAndCheckInAreEarnedSavedAndSurviveARestart() throws Exception {
        MasterActivity activity = Harness.launch();
        AnimalManager.sharedInstance().collectAnimal("animal-lion");
        Harness.settle();
        assertTrue(!AchievementsManager.sharedInstance().isAchievementComplete("achievement-big-cats"));
        AnimalManager.sharedInstance().collectAnimal("animal-tiger");
        Harness.settle();
        assertTrue(AchievementsManager.sharedInstance().isAchievementComplete("achievement-big-cats"));
        assertTrue(!AchievementsManager.sharedInstance().isAchievementComplete(ALL_ANIMALS));
        // collectEverything completes the reptiles group and the all-animals achievement as well
        // as the big cats.
        AnimalManager.sharedInstance().collectEverything();
        Harness.settle();
        assertTrue(AchievementsManager.sharedInstance().isAchievementComplete("achievement-reptiles"));
        assertTrue(AchievementsManager.sharedInstance().isAchievementComplete(ALL_ANIMALS));

        // A successful check-in share from the dashboard earns the check-in achievement.
        Harness.openRow(activity, MENU_OPTIONS.TODAY_AT_CHESTER_ZOO);
        // tappable climbs to the check-in image's clickable ancestor; the tap starts the share
        // dialog, and RESULT_OK with a postId counts as a successful share.
        Harness.tappable(activity.findViewById(R.id.checkInImage)).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        Bundle posted = new Bundle();
        posted.putString("postId", "1_2");
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, posted, null));
        assertTrue(AchievementsManager.sharedInstance().isAchievementComplete(CHECK_IN));

        // resetApp drops the singletons but keeps files and preferences, so the six animals and
        // the four achievements must come back from storage.
        Harness.resetApp();
        assertEquals(6, AnimalManager.sharedInstance().getNumberOfCollectedAnimals());
        for (String id : new String[]{"achievement-big-cats", "achievement-primates", ALL_ANIMALS, CHECK_IN})
            assertTrue(id, AchievementsManager.sharedInstance().isAchievementComplete(id));
    }


    private static PopUpFragment popUp(MasterActivity activity, Class<? extends PopUpFragment> type) {
        // Skips fragments that are detached or being removed, so a dismissed pop-up counts as
        // gone; returns null when none matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving())
                return (PopUpFragment) fragment;
        return null;
    }
}
