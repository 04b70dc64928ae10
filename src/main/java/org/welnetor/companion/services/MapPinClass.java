/*
 * Plain holder for one map pin: its coordinates kept as strings, a pin value, an id, its JSON
 * details and a linked attraction id.
 */
package org.welnetor.companion.services;

import org.json.JSONObject;

public class MapPinClass {
    /**
     * Pin type labels offered as constants; the class itself stores no type field.
     */
    public static final String MAP_PIN_TYPE_ANIMAL = "ANIMAL";
    public static final String MAP_PIN_TYPE_EXHIBIT = "EXHIBIT";
    public static final String MAP_PIN_TYPE_ISLAND = "ISLAND";
    public static final String MAP_PIN_TYPE_AMENITY = "AMENITY";

    public String mLat;
    public String mLng;
    public String mPin;
    public String mId;
    public JSONObject mInfo;
    public String mAttractionId;

    public MapPinClass(String Lat, String Lng, String Pin, String Id, JSONObject Info, String attractionId) {
        mLat = Lat;
        mLng = Lng;
        mPin = Pin;
        mId = Id;
        mInfo = Info;
        mAttractionId = attractionId;
    }
}
