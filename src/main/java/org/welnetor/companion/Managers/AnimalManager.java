/*
 * Lazy singleton that keeps the collected animal ids and a queue of newly collected ids waiting to
 * be shown, both stored with Serialiser. collectAnimal adds to both lists, asks
 * AchievementsManager to re-check achievements, asks MasterActivity to rebuild the collection, and
 * saves. The lookups walk the "animalcollection" content: a "collection" of groups, each holding a
 * "collection" of animals with "id". The UI reads the queue with getNextAnimalToShow, then calls
 * animalShown to drop an entry.
 */
package org.welnetor.companion.Managers;

import java.util.ArrayList;

import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.services.Serialiser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimalManager
{

    private static AnimalManager sInstance;

    private ArrayList<String> mCollectedAnimals;
    private ArrayList<String> mAnimalsWaitingForDisplay;

    private final String COLLECTED_ANIMALS_FILE = "collectedAnimals";
    private final String AWAITING_DISPLAY_ANIMALS_FILE = "awaitingDisplayAnimals";


    public static synchronized AnimalManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new AnimalManager();
        }
        return sInstance;
    }

    private AnimalManager() {
        /* Needs to load from disk. */
        this.mCollectedAnimals = (ArrayList<String>) Serialiser.getObjectFromFile(COLLECTED_ANIMALS_FILE);
        // A null result, such as when no saved file exists yet, falls back to an empty list.
        if (mCollectedAnimals == null) {
            this.mCollectedAnimals = new ArrayList<String>();
        }
        this.mAnimalsWaitingForDisplay = (ArrayList<String>) Serialiser.getObjectFromFile(AWAITING_DISPLAY_ANIMALS_FILE);
        if (this.mAnimalsWaitingForDisplay == null) {
            this.mAnimalsWaitingForDisplay = new ArrayList<String>();
        }
    }

    /**
     * Returns true only when the id was new. A repeat call changes nothing and returns false.
     */
    public boolean collectAnimal (String animalId) {
        if (isAnimalInCollection(animalId) == false) {
            // Added before the achievement check, because that check calls isAnimalInCollection
            // and must count this animal.
            mCollectedAnimals.add(animalId);
            /* Add animal to display queue. */
            mAnimalsWaitingForDisplay.add(animalId);
            AchievementsManager.sharedInstance().checkForCompleteAchievements();
            /* Let the animal collection know to build itself again. */
            MasterActivity.getInstance().loadAnimalCollection();
            /* Save animal to disk. */
            save();
            return true;
        } else {
            return false;
        }
    }

    public void save() {
        Serialiser.saveObjectToFile(mCollectedAnimals, COLLECTED_ANIMALS_FILE);
        Serialiser.saveObjectToFile(mAnimalsWaitingForDisplay, AWAITING_DISPLAY_ANIMALS_FILE);
    }

    /**
     * Exact, case-sensitive match, unlike getAnimalForId.
     */
    public boolean isAnimalInCollection(String animalId) {
        return mCollectedAnimals.contains(animalId);
    }

    /**
     * Peeks at the oldest unshown animal without removing it.
     */
    public String getNextAnimalToShow() {
        if (mAnimalsWaitingForDisplay.size() > 0) {
            return mAnimalsWaitingForDisplay.get(0);
        } else {
            return null;
        }
    }

    /**
     * Drops every queue entry equal to animalId, then saves both lists.
     */
    public void animalShown (String animalId) {
        ArrayList<String> newAnimalsQueue = new ArrayList<String>();
        for (String nextString : mAnimalsWaitingForDisplay) {
            if (animalId.equals(nextString) == false) {
                newAnimalsQueue.add(nextString);
            }
            /* Else, it is the one we just showed, skip it. */
        }
        mAnimalsWaitingForDisplay = newAnimalsQueue;
        save();
    }

    /**
     * Returns the id of the first group holding an animal with this exact id. Returns null if none
     * matches or the content cannot be read.
     */
    public String getGroupIdForAnimal (String animalId) {
        try {
            JSONObject animalCollection = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray collectionGroups = animalCollection.getJSONArray("collection");
            for (int j = 0; j < collectionGroups.length(); j++) {
                JSONObject group = collectionGroups.getJSONObject(j);
                String groupId = group.getString("id");

                JSONArray groupContent = group.getJSONArray("collection");

                for (int i = 0; i < groupContent.length(); i++) {
                    JSONObject animal = groupContent.getJSONObject(i);
                    if (animal.getString("id").equals(animalId)) {
                        /* This is the animal. */
                        return groupId;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getAnimalForId (String animalId) {
        try {
            JSONObject animalCollection = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray collectionGroups = animalCollection.getJSONArray("collection");
            for (int j = 0; j < collectionGroups.length(); j++) {
                JSONObject group = collectionGroups.getJSONObject(j);

                JSONArray groupContent = group.getJSONArray("collection");

                for (int i = 0; i < groupContent.length(); i++) {
                    JSONObject animal = groupContent.getJSONObject(i);
                    // Compared after lowercasing both sides, so "AbC" finds an animal whose id is
                    // "abc".
                    if (animal.getString("id").toLowerCase().equals(animalId.toLowerCase())) {
                        /* This is the animal. */
                        return animal;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums the group sizes, so an animal listed in two groups counts twice. A JSONException
     * returns the partial sum reached so far.
     */
    public int getNumberOfAnimals () {
        int numberOfAnimals = 0;
        try {
            JSONObject animalCollection = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray collectionGroups = animalCollection.getJSONArray("collection");
            for (int j = 0; j < collectionGroups.length(); j++) {
                JSONObject group = collectionGroups.getJSONObject(j);
                JSONArray groupContent = group.getJSONArray("collection");
                numberOfAnimals += groupContent.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return numberOfAnimals;
    }

    public int getNumberOfCollectedAnimals () {
        // Counts stored ids, which can include ids no longer in the content.
        return mCollectedAnimals.size();
    }

    /**
     * Calls collectAnimal for each animal in the content. Each new animal runs its own achievement
     * check, rebuild and save, and ids already collected are skipped.
     */
    public void collectEverything () {
        try {
            JSONObject animalCollection = ContentManager.sharedInstance().getContentForKey("animalcollection");
            JSONArray collectionGroups = animalCollection.getJSONArray("collection");
            for (int j = 0; j < collectionGroups.length(); j++) {
                JSONObject group = collectionGroups.getJSONObject(j);

                JSONArray groupContent = group.getJSONArray("collection");

                for (int i = 0; i < groupContent.length(); i++) {
                    JSONObject animal = groupContent.getJSONObject(i);
                    collectAnimal(animal.getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
