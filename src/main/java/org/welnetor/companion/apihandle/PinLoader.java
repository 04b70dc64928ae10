/*
 * Builds map pins from the loaded content on a background thread and appends them to
 * MapFragment.sPinItem, then reports completion to a PinLoadCallback on the main thread. If any
 * amenities are selected, it adds one pin per location of each selected amenity. Otherwise it adds
 * a pin for every animal, exhibit and island. Each pin carries its latitude, longitude, pin image,
 * a type tag, its source object and its id. Entries that lack a field are skipped one by one,
 * while a collection missing its array ends the whole build. Pins are appended here and never
 * cleared.
 */
package org.welnetor.companion.apihandle;

import android.os.AsyncTask;

import java.util.Arrays;

import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.services.MapPinClass;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinLoader extends AsyncTask {
    /**
     * Notified once per run, from onPostExecute.
     */
    private PinLoadCallback mCallback;

    @Override
    protected Object doInBackground(Object[] params) {
        // execute() on the raw type passes an Object[], so it is copied into a String[].
        return this.loadPins(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        // The background result is passed on cast to Integer; loadPins returns null, so completion
        // itself is the only signal.
        this.notifyPinsLoaded((Integer) o);
    }

    public PinLoader(PinLoadCallback callback){
        mCallback = callback;
    }

    protected Integer loadPins(String... params){
        try {
            // Selected amenities replace the whole default set: animals, exhibits and islands are
            // loaded only when no amenity is selected.
            if(AmenitiesManager.sharedInstance().areAmenitiesSelected()){
                for (JSONObject amenityObj: AmenitiesManager.sharedInstance().getSelectedAmenities()) {
                    // A missing "locations" array throws to the outer catch and stops the build,
                    // so later amenities get no pins.
                    JSONArray locationsForAmenity = amenityObj.getJSONArray("locations");
                    for (int j = 0; j < locationsForAmenity.length(); j++){
                        try {
                            JSONObject locationObj = locationsForAmenity.getJSONObject(j);
                            String lat = locationObj.getString("latitude");
                            String lng = locationObj.getString("longitude");
                            // Image and id come from the amenity, not the location, so all pins of
                            // one amenity share them; an amenity with three locations gives three
                            // pins with the same id.
                            String pinImage = amenityObj.getString("pinImage");
                            String pinId = amenityObj.getString("id");
                            MapPinClass pinItem = new MapPinClass(lat, lng, pinImage, "AMENITY", amenityObj, pinId);
                            // Pins go straight into the shared static list, so this class reads
                            // and fills it from the background thread.
                            MapFragment.sPinItem.add(pinItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else{
                // Animals INDEX
                JSONObject animalObject = ContentManager.sharedInstance().getContentForKey("animalcollection");
                // Each content key is checked for null on its own, so a missing animal index still
                // lets exhibits and islands load.
                if(animalObject != null){
                    JSONArray animalCollection = animalObject.getJSONArray("collection");
                    for (int i = 0; i < animalCollection.length(); i++){
                        JSONObject collectionObj = animalCollection.getJSONObject(i);
                        // Animals are grouped in two levels, an outer entry holding its own
                        // "collection" of animals, so every inner animal gets a pin.
                        JSONArray animalsForLetter = collectionObj.getJSONArray("collection");
                        for (int j = 0; j < animalsForLetter.length(); j++){
                            try {
                                JSONObject animalObj = animalsForLetter.getJSONObject(j);
                                String lat = animalObj.getString("latitude");
                                String lng = animalObj.getString("longitude");
                                String pinImage = animalObj.getString("pinImage");
                                String pinId = animalObj.getString("id");
                                MapPinClass pinItem = new MapPinClass(lat, lng, pinImage, "ANIMAL", animalObj, pinId);
                                MapFragment.sPinItem.add(pinItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Exhibitions INDEX
                JSONObject exhibitObject = ContentManager.sharedInstance().getContentForKey("exhibits");
                if(exhibitObject != null){
                    JSONArray exhibitCollection = exhibitObject.getJSONArray("collection");
                    for (int i = 0; i < exhibitCollection.length(); i++){
                        // The try wraps each exhibit, so one entry missing a coordinate, image or
                        // id is skipped and the rest still load.
                        try {
                            JSONObject exhibitObj = exhibitCollection.getJSONObject(i);
                            String lat = exhibitObj.getString("latitude");
                            String lng = exhibitObj.getString("longitude");
                            String pinImage = exhibitObj.getString("pinImage");
                            String pinId = exhibitObj.getString("id");
                            MapPinClass pinItem = new MapPinClass(lat, lng, pinImage, "EXHIBIT", exhibitObj, pinId);
                            MapFragment.sPinItem.add(pinItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Islands INDEX
                JSONObject islandObject = ContentManager.sharedInstance().getContentForKey("islands");
                if(islandObject != null){
                    JSONArray islandCollection = islandObject.getJSONArray("collection");
                    for (int i = 0; i < islandCollection.length(); i++){
                        // Islands follow the same one-level pattern as exhibits, tagged "ISLAND".
                        try {
                            JSONObject islandObj = islandCollection.getJSONObject(i);
                            String lat = islandObj.getString("latitude");
                            String lng = islandObj.getString("longitude");
                            String pinImage = islandObj.getString("pinImage");
                            String pinId = islandObj.getString("id");
                            MapPinClass pinItem = new MapPinClass(lat, lng, pinImage, "ISLAND", islandObj, pinId);
                            MapFragment.sPinItem.add(pinItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException that reaches here ends the build early; pins added before it stay in
            // the list.
            e.printStackTrace();
        }
        return null;
    }

    protected void notifyPinsLoaded(Integer result) {
        super.onPostExecute(result);
        // Called from onPostExecute, so the callback runs on the main thread after every pin has
        // been added.
        mCallback.PinsLoaded();
    }
}
