/*
 * Holds the set of amenity ids the user chose to show on the map, kept in memory only. Group-level
 * and all-amenity operations walk the "amenities" content: a "collection" of groups, each with its
 * own "collection" of amenities keyed by "id". Every change can send the AMENITY_SELECTION_CHANGED
 * local broadcast, with MasterActivity as the context. The overloads that take notify=false let
 * batch operations change many ids and then send one broadcast at the end.
 */
package org.welnetor.companion.Managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmenitiesManager
{

    private static AmenitiesManager sInstance;
    /**
     * Used as a set: selectAmenity checks contains before adding, so each id appears at most once.
     */
    private ArrayList<String> mSelectedAmenities;
    /**
     * Intent action for the local broadcast sent after a selection changes.
     */
    public static final String AMENITY_SELECTION_CHANGED = "amenitySelectionChanged";

    public static synchronized AmenitiesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new AmenitiesManager();
        }
        return sInstance;
    }

    private AmenitiesManager() {
        mSelectedAmenities = new ArrayList<>();
    }

    public void selectAmenity (String amenityId) {
        selectAmenity(amenityId, true);
    }
    /**
     * With notify set, the broadcast is sent even when the id was already selected and nothing
     * changed.
     */
    public void selectAmenity (String amenityId, boolean notify) {
        if (mSelectedAmenities.contains(amenityId) == false) {
            mSelectedAmenities.add(amenityId);
        }
        if (notify) {
            postDataChanged();
        }
    }

    public void unselectAmenity (String amenityId) {
        unselectAmenity(amenityId, true);
    }

    public void unselectAmenity (String amenityId, boolean notify) {
        if (mSelectedAmenities.contains(amenityId) == true) {
            mSelectedAmenities.remove(amenityId);
        }
        if (notify) {
            postDataChanged();
        }
    }


    public void addAllInGroup (String groupId) {
        addAllInGroup(groupId, true);
    }
    /**
     * Every group whose id matches is applied, and each amenity is selected without its own
     * broadcast. If a JSONException stops the walk, earlier selections stay and the single
     * broadcast is still sent when notify is set.
     */
    public void addAllInGroup (String groupId, boolean notify) {
        JSONArray groups = null;
        try {
            groups = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (group.getString("id").equals(groupId)) {
                    /* This is our target group. We will find all the icons within it and select them. */
                    JSONArray amenityList = group.getJSONArray("collection");
                    for (int j = 0; j < amenityList.length(); j++) {
                        JSONObject amenityObj = amenityList.getJSONObject(j);
                        selectAmenity(amenityObj.getString("id"), false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (notify) {
            postDataChanged();
        }
    }
    public void removeAllInGroup (String groupId) {
        removeAllInGroup(groupId, true);
    }
    /**
     * Mirrors addAllInGroup, unselecting each amenity of the matching groups with one broadcast at
     * most.
     */
    public void removeAllInGroup (String groupId, boolean notify) {
        JSONArray groups = null;
        try {
            groups = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (group.getString("id").equals(groupId)) {
                    /* This is our target group. We will find all the icons within it and unselect them. */
                    JSONArray amenityList = group.getJSONArray("collection");
                    for (int j = 0; j < amenityList.length(); j++) {
                        JSONObject amenityObj = amenityList.getJSONObject(j);
                        unselectAmenity(amenityObj.getString("id"), false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (notify) {
            postDataChanged();
        }
    }

    /**
     * Returns false at the first unselected amenity. Empty content returns true, and so does a
     * JSONException, since it is only logged.
     */
    public boolean areAllAmenitiesSelected () {
        JSONArray groups = null;
        try {
            groups = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                JSONArray amenityList = group.getJSONArray("collection");
                for (int j = 0; j < amenityList.length(); j++) {
                    JSONObject amenityObj = amenityList.getJSONObject(j);
                    if (isAmenitySelected(amenityObj.getString("id")) == false) {
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Selects every amenity in the content and always sends one broadcast, as there is no notify
     * overload.
     */
    public void addAllAmenities () {
        JSONArray groups = null;
        try {
            groups = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                JSONArray amenityList = group.getJSONArray("collection");
                for (int j = 0; j < amenityList.length(); j++) {
                    JSONObject amenityObj = amenityList.getJSONObject(j);
                    selectAmenity(amenityObj.getString("id"), false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postDataChanged();
    }
    public void removeAllAmenities () {
        // Clears every id, including ids that no longer appear in the content.
        mSelectedAmenities.clear();
        postDataChanged();
    }

    /**
     * LocalBroadcastManager delivers only to receivers in this process. It needs MasterActivity's
     * instance as its context.
     */
    public void postDataChanged () {
        Intent intent = new Intent(AMENITY_SELECTION_CHANGED);
        LocalBroadcastManager.getInstance(MasterActivity.getInstance()).sendBroadcast(intent);
    }
    /* A selected amenity is a type of amenities that we want displayed on the map. */
    public boolean isAmenitySelected (String amenityId) {
        return mSelectedAmenities.contains(amenityId);
    }

    /**
     * True if any id is selected, even one missing from the content.
     */
    public boolean areAmenitiesSelected () {
        return (mSelectedAmenities.size() > 0);
    }

    /**
     * Returns amenity objects from the content in content order, not in selection order. An
     * amenity listed in two groups appears twice.
     */
    public ArrayList<JSONObject> getSelectedAmenities() {
        ArrayList<JSONObject> allSelectedAmenityArray = new ArrayList<>();
        JSONArray groups  = null;
        try {
            groups = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                JSONArray amenityList = group.getJSONArray("collection");
                for (int j = 0; j < amenityList.length(); j++) {
                    JSONObject amenityObj = amenityList.getJSONObject(j);
                    String thisAmenityId = amenityObj.getString("id");
                    if (isAmenitySelected(thisAmenityId)) {
                        /* We have found one. */
                        allSelectedAmenityArray.add(amenityObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allSelectedAmenityArray;
    }
}
