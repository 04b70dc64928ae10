/*
 * Searches the loaded content for animals and exhibits whose title contains a query, ignoring
 * case. Every search writes into the one shared result list of the single instance. With
 * clear=true a search empties the list first and returns it; with clear=false it appends and
 * returns null, which findAllWithString uses to merge animals and exhibits. The returned list is
 * that same shared list, so a later search changes it.
 */
package org.welnetor.companion.Managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager {

    public static final String SEARCH_RESULT_TYPE_ANIMAL = "ANIMAL";
    public static final String SEARCH_RESULT_TYPE_EXHIBIT = "EXHIBIT";

    private static SearchManager sInstance = null;
    
    /**
     * Shared by all searches; callers receive this instance, not a copy.
     */
    private ArrayList<SearchResultItem> mSearchResults = new ArrayList<SearchResultItem>();

    public static synchronized SearchManager sharedInstance() {
        if (sInstance == null)
            sInstance = new SearchManager();
        return sInstance;
    }

    /* 	SEARCH BY ANIMAL */

    public void findAnimalWithString(String string) {
        findAnimalWithString(string, true);
    }

    /**
     * Animals sit two levels deep, because each sub-collection of the animal section holds its own
     * "collection". A match is a case-insensitive substring, so "lion" matches "Sea Lion". A
     * JSONException stops the scan, but matches found so far stay in the list.
     */
    public ArrayList<SearchResultItem> findAnimalWithString(String string, boolean clear) {

        if (clear)
            mSearchResults.clear();

        try {
            JSONObject contentObj = ContentManager.sharedInstance().getContentForKey(ContentManager.CONTENT_KEY_ANIMAL_COLLECTION);
            JSONArray contentArray = contentObj.getJSONArray("collection");
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject subContentObj = contentArray.getJSONObject(i);
                JSONArray subContentArray = subContentObj.getJSONArray("collection");
                for (int j = 0; j < subContentArray.length(); j++) {
                    JSONObject animalObj = subContentArray.getJSONObject(j);
                    String title = animalObj.getString("title");
                    if (title.toLowerCase().contains(string.toLowerCase())) {
                        SearchResultItem item = new SearchResultItem(animalObj, SEARCH_RESULT_TYPE_ANIMAL);
                        mSearchResults.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (clear)
            return mSearchResults;
        else
            return null;
    }

    /* 	SEARCH BY EXHIBIT */

    public void findExhibitWithString(String string) {

        findExhibitWithString(string, true);
    }


    /**
     * Exhibits sit one level deep, in the "collection" of the exhibit section.
     */
    public ArrayList<SearchResultItem> findExhibitWithString(String string, boolean clear) {

        JSONObject contentObj = ContentManager.sharedInstance().getContentForKey(ContentManager.CONTENT_KEY_EXHIBITS);

        if (clear)
            mSearchResults.clear();

        try {
            JSONArray contentArray = contentObj.getJSONArray("collection");
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject exhibitObj = contentArray.getJSONObject(i);
                String title = exhibitObj.getString("title");
                if (title.toLowerCase().contains(string.toLowerCase())) {
                    SearchResultItem item = new SearchResultItem(exhibitObj, SEARCH_RESULT_TYPE_EXHIBIT);
                    mSearchResults.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (clear)
            return mSearchResults;
        else
            return null;
    }


    /*	SEARCH BY ALL */

    public ArrayList<SearchResultItem> findAllWithString(String string) {

        // Cleared once here so the two appending searches combine, with animal matches first and
        // exhibit matches after them.
        mSearchResults.clear();
        findAnimalWithString(string, false);
        findExhibitWithString(string, false);

        return mSearchResults;
    }


}
