/*
 * Builds a paged screen with one page per animal group and a final achievements page, then shows
 * pop-ups on top of it. onCreateView reads the "animalcollection" and "achievements" content into
 * page items and registers a global layout callback. On the first visit that callback shows an
 * information pop-up and stores a preference flag. On later visits it shows the next animal and
 * achievement pop-ups through showAnyRemainingPopUps, which onResume also calls once a layout has
 * happened. The public static flags sPopupShown and sPopupShownCanBeDismissed record whether a
 * pop-up is up, and onPause uses them to pop the navigation stack when leaving.
 */
package org.welnetor.companion.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.PagedContentAdapter;
import org.welnetor.companion.adapters.PagedContentAdapterContentItem;
import org.welnetor.companion.fragments.PopUpFragments.AchievementPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.AnimalPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.InformationPopUpFragment;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends PagedContentFragment implements SendScreenAnalyticsInterface {

    /**
     * Preference file holding the "IsFirstTimeLoad" key, which onCreateView reads and
     * showInfoPopup sets to false.
     */
    private String ACHIEVEMENT_PREFS = "AchievementPrefs";
    /**
     * Read from preferences in onCreateView; it is true when the key has never been written.
     */
    private boolean mIsFirstTimeLoad;
    /**
     * Assigned in onCreate to the most recently created instance.
     */
    public static CollectionFragment sInstance;

    /**
     * Holds the result of autoShowNextAnimal, meaning an animal pop-up was added; it is reset in
     * onCreate and in onPause.
     */
    public static boolean sPopupShown;
    /**
     * Copied from sPopupShown at the end of every showAnyRemainingPopUps call; onPause does not
     * reset it.
     */
    public static boolean sPopupShownCanBeDismissed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        trackScreenView();

        // A new instance starts with no pop-up flagged, so its first showAnyRemainingPopUps call
        // may add one.
        sPopupShown = false;
    }

    @Override
    public void trackScreenView() {
        App.getTracker().send(new HitBuilders.EventBuilder()
            .setCategory("Screen")
            .setAction("view")
            .setLabel("Animal Collection Screen")
            .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the pager view; mView is kept so the layout listener can be
        // removed from it later.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        SharedPreferences preferences = getActivity().getSharedPreferences(ACHIEVEMENT_PREFS, Context.MODE_PRIVATE);
        mIsFirstTimeLoad = preferences.getBoolean("IsFirstTimeLoad", true);

        // Pop-ups wait for a layout pass; clearing initialLoad here lets onResume refresh the
        // pager and retry pop-ups only after the first layout.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                initialLoad = false;

                // On the first visit only the information pop-up appears; animal and achievement
                // pop-ups wait for a later layout pass or onResume.
                if (mIsFirstTimeLoad == true)
                {
                    showInfoPopup();
                }
                else
                {
                    showAnyRemainingPopUps();
                }
            }
        };

        mView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // set up the fragment pages
        ArrayList<PagedContentAdapterContentItem> content = null;
        JSONArray collectionContent = null;
        try
        {
            JSONObject animalCollectionContent = ContentManager.sharedInstance().getContentForKey("animalcollection");
            collectionContent = animalCollectionContent.getJSONArray("collection");
            content = new ArrayList<>();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // One page item per group in the "collection" array; a group entry that cannot be read is
        // skipped while the others still load.
        for (int i = 0; i < collectionContent.length(); ++i)
        {
            try {
                JSONObject collectionData = collectionContent.getJSONObject(i);
                content.add(new PagedContentAdapterContentItem(CollectionPageFragment.class, collectionData, PagedContentAdapterContentItem.ANIMALS_COLLECTION));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The achievements page is added after every group, so its index equals the group count:
        // with 4 groups, pages 0 to 3 are animals and page 4 is achievements.
        JSONObject achievementContent = ContentManager.sharedInstance().getContentForKey("achievements");
        JSONObject actualData = AchievementsManager.sharedInstance().subtractIslandAchievements(achievementContent);

        content.add(new PagedContentAdapterContentItem(CollectionPageFragment.class, actualData, PagedContentAdapterContentItem.ACHIEVEMENTS_COLLECTION));

        super.setViewPagerAdapter(new PagedContentAdapter(getChildFragmentManager(), content));

        return mView;
    }

    /**
     * Stays true until the first global layout callback runs.
     */
    private boolean initialLoad = true;
    private View mView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * The listener is removed first so that a later layout pass does not add a second information
     * pop-up.
     */
    private void showInfoPopup()
    {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        InformationPopUpFragment infoPopup = new InformationPopUpFragment();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);

        // Added rather than replaced, so the pager stays in place beneath the pop-up.
        fragmentTransaction.add(R.id.pagedContentRoot, infoPopup);

        fragmentTransaction.commit();

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(ACHIEVEMENT_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsFirstTimeLoad", false);
        // apply writes in the background; later calls to onCreateView read false and go to
        // showAnyRemainingPopUps instead.
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the animal collection entry in the navigation drawer every time this screen
        // resumes.
        MasterActivity.getInstance().getNavigationDrawerFragment().selectItem(NavigationDrawerFragment.MENU_OPTIONS.ANIMAL_COLLECTION.getValue());

        // Before the first layout the layout callback handles pop-ups; after it, the adapter is
        // told its data changed and pop-ups are tried again.
        if (initialLoad == false)
        {
            super.getViewPager().getAdapter().notifyDataSetChanged();
            showAnyRemainingPopUps();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // When either flag is set, one navigation stack entry is popped; sPopupShown is cleared so
        // the next showAnyRemainingPopUps can show again.
        if (sPopupShown || sPopupShownCanBeDismissed)
        {
            NavigationStackManager.sharedInstance().popFragment();
            sPopupShown = false;
        }
    }

    /**
     * Runs only when no pop-up is flagged. It tries one animal pop-up, then an achievement pop-up
     * whose result does not change the flag. For example, with the flag false and an animal
     * waiting, both flags become true; with the flag already true, nothing is shown and both flags
     * stay true.
     */
    public synchronized void showAnyRemainingPopUps()
    {
        if (sPopupShown == false)
        {
            sPopupShown = autoShowNextAnimal();
            autoShowNextAchievement();
        }

        sPopupShownCanBeDismissed = sPopupShown;
    }

    private boolean autoShowNextAnimal()
    {
        // Removing the layout listener here stops later layout passes from calling this path
        // again.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);

        String animalToShow = AnimalManager.sharedInstance().getNextAnimalToShow();

        // A null result means no animal is waiting, so no pop-up is flagged.
        if (animalToShow == null)
        {
            return false;
        }

        try
        {
            // The animal is located by first finding its group by id and then searching that
            // group's own "collection".
            String animalGroupId = AnimalManager.sharedInstance().getGroupIdForAnimal(animalToShow);

            JSONObject content = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray animalGroups = content.getJSONArray("collection");

            // A group with a matching id makes the method return true, even when its collection is
            // empty and no pop-up is added; if no group matches, it returns false.
            for (int i = 0; i < animalGroups.length(); ++i)
            {
                JSONObject animalGroup = animalGroups.getJSONObject(i);

                String groupId = animalGroup.getString("id");
                if (groupId.equals(animalGroupId) == true)
                {
                    JSONArray animalsCollection = animalGroup.getJSONArray("collection");
                    JSONObject animalToShowData = null;
                    int page = 0;

                    // falls back to the last animal of the group and the first page when no id matches
                    for (int j = 0; j < animalsCollection.length(); ++j)
                    {
                        JSONObject animalData = animalsCollection.getJSONObject(j);
                        animalToShowData = animalData;

                        String animalId = animalData.getString("id");
                        if (animalId.equals(animalToShow))
                        {
                            // page is the group index i, not the animal index j, so the pager
                            // scrolls to the group's page; an animal in the third group gives page
                            // 2.
                            page = i;
                            break;
                        }
                    }

                    if (animalToShowData != null)
                    {
                        // The animal is recorded as shown through AnimalManager before its pop-up
                        // is added.
                        AnimalManager.sharedInstance().animalShown(animalToShow);

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);

                        AnimalPopUpFragment animalPopup = new AnimalPopUpFragment();
                        // The capacity of 2 is only a size hint; the bundle carries just
                        // "content", the animal's JSON as a string.
                        Bundle bundle = new Bundle(2);
                        bundle.putString("content", animalToShowData.toString());

                        animalPopup.setArguments(bundle);
                        animalPopup.triggerAutoShowNext();

                        fragmentTransaction.add(R.id.pagedContentRoot, animalPopup);
                        fragmentTransaction.commit();

                        // Smoothly scrolls the pager to the page of the animal's group.
                        autoScrollToSection(page);
                    }

                    return true;
                }
                else
                {
                    continue;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    private void autoShowNextAchievement()
    {
        String achievementToShow = AchievementsManager.sharedInstance().getNextAchievementToShow();
        if (achievementToShow == null)
        {
            // No achievement is waiting, so nothing is shown.
            return;
        }

        try
        {
            JSONObject content = ContentManager.sharedInstance().getContentForKey("achievements");
            JSONArray achievements = content.getJSONArray("collection");

            for (int i = 0; i < achievements.length(); ++i)
            {
                JSONObject achievement = achievements.getJSONObject(i);

                String achievementId = achievement.getString("id");
                // The id is matched against the full "achievements" content, not the subtracted
                // data used for the page.
                if (achievementId.equals(achievementToShow) == true)
                {
                    JSONObject animalContent = ContentManager.sharedInstance().getContentForKey("animalcollection");
                    JSONArray animalGroups = animalContent.getJSONArray("collection");
                    // The achievements page comes after all groups, so the group count is its
                    // index: with 5 groups it scrolls to page 5.
                    int page = animalGroups.length();

                    AchievementsManager.sharedInstance().achievementShown(achievementToShow);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);

                    AchievementPopUpFragment achievementPopup = new AchievementPopUpFragment();
                    Bundle bundle = new Bundle(2);
                    bundle.putString("content", achievement.toString());

                    achievementPopup.setArguments(bundle);
                    achievementPopup.triggerAutoShowNext();

                    fragmentTransaction.add(R.id.pagedContentRoot, achievementPopup);

                    fragmentTransaction.commit();

                    autoScrollToSection(page);

                    // Stops at the first match, so each call shows at most one achievement pop-up.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // The exception is printed and nothing is flagged, since this method returns no
            // result.
            e.printStackTrace();
        }
    }

    private void autoScrollToSection(int section)
    {
        // Page indexes count from 0, and true makes the scroll animated.
        super.getViewPager().setCurrentItem(section, true);
    }
}
