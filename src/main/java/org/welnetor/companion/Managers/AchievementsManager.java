/*
 * Lazy singleton that tracks which achievements are done and which still wait to be shown, and
 * stores both lists with Serialiser. Achievement definitions come from the "achievements" content,
 * a "collection" of objects with "id" and "link". completeAchievement adds an id to both lists,
 * re-runs checkForCompleteAchievements, asks MasterActivity to rebuild the animal collection, and
 * saves. checkForCompleteAchievements reads AnimalManager and the "animalcollection" content to
 * award group achievements and the all-animals one. The UI reads the queue with
 * getNextAchievementToShow, then calls achievementShown to drop an entry.
 */
package org.welnetor.companion.Managers;

import java.util.ArrayList;

import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.services.Serialiser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsManager
{

    public static final String CHECK_IN_ACHIEVEMENT = "38da9b38-fa39-4f92-820a-97d9e91524d5";
    private static AchievementsManager sInstance;

    /**
     * Captured once in the constructor, so later content changes are not seen.
     */
    private JSONObject mAchievements;
    /**
     * Completed achievement ids, kept in the COLLECTED_ACHIEVEMENTS_FILE file.
     */
    private ArrayList<String> mCompleteAchievements;
    /**
     * Ids completed but not yet shown, oldest first, kept in the
     * AWAITING_DISPLAY_ACHIEVEMENTS_FILE file.
     */
    private ArrayList<String> mAchievementsWaitingForDisplay;

    private final String COLLECTED_ACHIEVEMENTS_FILE = "collectedAchievements";
    private final String AWAITING_DISPLAY_ACHIEVEMENTS_FILE = "awaitingDisplayAchievements";




    /**
     * Synchronized so that simultaneous first calls still build only one instance.
     */
    public static synchronized AchievementsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new AchievementsManager();
        }
        return sInstance;
    }

    private AchievementsManager() {
        this.mAchievements = ContentManager.sharedInstance().getContentForKey("achievements");
        // A null result, such as when no saved file exists yet, falls back to an empty list.
        this.mCompleteAchievements = (ArrayList<String>) Serialiser.getObjectFromFile(COLLECTED_ACHIEVEMENTS_FILE);
        if (this.mCompleteAchievements == null) {
            this.mCompleteAchievements = new ArrayList<String>();
        }

        this.mAchievementsWaitingForDisplay = (ArrayList<String>) Serialiser.getObjectFromFile(AWAITING_DISPLAY_ACHIEVEMENTS_FILE);
        if (this.mAchievementsWaitingForDisplay == null) {
            this.mAchievementsWaitingForDisplay = new ArrayList<String>();
        }
    }

    /**
     * Deep-copies the given object by writing it to text and parsing it back. It then takes out
     * the "collection" array and puts the same array back, so the returned copy has the same keys
     * and values as the input.
     */
    public JSONObject subtractIslandAchievements (JSONObject achievements) {
        JSONObject achievementsCopy = null;
        try {
            achievementsCopy = new JSONObject(achievements.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray island_collection = null;
        try {
            island_collection = achievementsCopy.getJSONArray("collection");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        achievementsCopy.remove("collection");
        try {
            achievementsCopy.put("collection", island_collection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  achievementsCopy;
    }

    /**
     * Linear scan with equals on the argument, so achievementId must not be null.
     */
    public boolean isAchievementComplete (String achievementId) {
        for (String achievement : mCompleteAchievements) {
            if (achievementId.equals(achievement)) {
                /* We found this one. */
                return true;
            }
        }
        return false;
    }

    public void completeAchievement (String achievementId) {
        // The id is added before checkForCompleteAchievements runs. Any nested call that reaches
        // this id again then sees it as complete and stops, which ends the recursion.
        if (isAchievementComplete(achievementId) == false) {
            this.mCompleteAchievements.add(achievementId);
            this.mAchievementsWaitingForDisplay.add(achievementId);
            checkForCompleteAchievements();
            /* Let the animal collection know to build itself again. */
            MasterActivity.getInstance().loadAnimalCollection();
            save();
        }
    }

    /**
     * Both lists are rewritten in full on every save.
     */
    private void save () {
        Serialiser.saveObjectToFile(mCompleteAchievements, COLLECTED_ACHIEVEMENTS_FILE);
        Serialiser.saveObjectToFile(mAchievementsWaitingForDisplay, AWAITING_DISPLAY_ACHIEVEMENTS_FILE);
    }

    /**
     * Completes only the first definition whose "link" equals linkId. A JSONException stops the
     * scan and is only logged.
     */
    private void completeAchievementForLinkId (String linkId) {
        JSONArray collectionElement = null;
        try {
            collectionElement = mAchievements.getJSONArray("collection");

            for (int i = 0; i < collectionElement.length(); i++) {
                JSONObject element = collectionElement.getJSONObject(i);
                String link = element.getString("link");
                if (link.equals(linkId)){
                    completeAchievement(element.getString("id"));
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String ALL_ANIMALS_ACHIEVEMENT = "4ee0c06e-4402-4a04-929b-02b69478904c";

    /**
     * Returns the stored element itself, so changes to it alter the loaded definitions.
     */
    public JSONObject getAchievementForId(String achievementId) {
        JSONArray collectionElement = null;
        try {
            collectionElement = mAchievements.getJSONArray("collection");

            for (int i = 0; i < collectionElement.length(); i++) {
                JSONObject element = collectionElement.getJSONObject(i);
                String id = element.getString("id");
                if (id.equals(achievementId)){
                  return element;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a group id to the achievement linked to it, or null if none matches or the content
     * cannot be read.
     */
    public String getAchievementIdFromLinkId(String linkId) {
        JSONArray collectionElement = null;
        try {
            collectionElement = mAchievements.getJSONArray("collection");

            for (int i = 0; i < collectionElement.length(); i++) {
                JSONObject element = collectionElement.getJSONObject(i);
                String link = element.getString("link");
                if (link.equals(linkId)){
                    return element.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two passes over the animal groups. First, a group earns its linked achievement when every
     * animal id in it is collected. Second, the all-animals achievement is awarded when every
     * group that has a linked achievement has it complete.
     */
    public void checkForCompleteAchievements() {
        try {
            JSONObject animalCollection = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray collectionGroups = animalCollection.getJSONArray("collection");
            /* We need to check each of the collections to see if we have complete them. */
            for (int j = 0; j < collectionGroups.length(); j++) {
                JSONObject group = collectionGroups.getJSONObject(j);
                JSONArray groupContent = group.getJSONArray("collection");

                /* Count the collected animals of this group until the first missing one. */
                int allComplete = 0;

                /* Check that each of the items in the array is there. */
                for (int i = 0; i < groupContent.length(); i++) {
                    JSONObject animal = groupContent.getJSONObject(i);
                    String animalId = animal.getString("id");
                    if (AnimalManager.sharedInstance().isAnimalInCollection(animalId) == true) {
                        // Counting stops at the first missing animal: with animals A, B, C and
                        // only A and C collected, the count is 1, which is not 3, so the group is
                        // not awarded.
                        allComplete++;
                    } else {
                        /* Not complete, break loop. */
                        break;
                    }
                }

                /* Did we complete the whole lot? If so we have done a whole group. */
                if (allComplete == groupContent.length()) {
                    // An empty group has length 0, which equals the count of 0, so it counts as
                    // complete.
                    completeAchievementForLinkId(group.getString("id"));
                }
            }


            /* Now we do the one for detecting that we have completed a full collection! */
            int allCompleteMain = 1;
            for (int j = 0; j < collectionGroups.length(); j++) {
                /* Get the achivement for this one. */
                JSONObject group = collectionGroups.getJSONObject(j);
                String groupAchievement = getAchievementIdFromLinkId(group.getString("id"));

                // Groups with no linked achievement do not block the all-animals achievement. With
                // no groups at all, the flag stays 1 and it is awarded.
                if (groupAchievement != null) {
                    if (isAchievementComplete(groupAchievement) == false) {
                        allCompleteMain = 0;
                        break;
                    }
                }
            }

            if (allCompleteMain == 1) {
                // This nests a call to completeAchievement, which runs this check again. That
                // inner run finds the achievement already complete and stops.
                completeAchievement(ALL_ANIMALS_ACHIEVEMENT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Peeks at the head of the queue without removing it. achievementShown does the removal.
     */
    public String getNextAchievementToShow() {
        if (mAchievementsWaitingForDisplay.size() > 0) {
            return mAchievementsWaitingForDisplay.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds a new queue without any entry equal to achievementId, so duplicates are removed too,
     * then saves both lists.
     */
    public void achievementShown (String achievementId) {
        ArrayList<String> newAchievementsQueue = new ArrayList<String>();
        for (String nextString : mAchievementsWaitingForDisplay) {
            if (achievementId.equals(nextString) == false) {
                newAchievementsQueue.add(nextString);
            }
            /* Else, it is the one we just showed, skip it. */
        }
        mAchievementsWaitingForDisplay = newAchievementsQueue;
        save();
    }
}
