/*
 * Holds a group's heading text and the JSON array of its amenity entries, which
 * AmenitiesGroupAdapter turns into grid items.
 */
package org.welnetor.companion.services;

import org.json.JSONArray;

public class AmenitiesGroupClass {
    private String mItemText;
    private JSONArray mItemGrid;

    public AmenitiesGroupClass(String itemText, JSONArray itemGrid) {
        mItemText = itemText;
        mItemGrid = itemGrid;
    }

    public String getItemText() {
        return mItemText;
    }
    public JSONArray getItemGrid() {
        return mItemGrid;
    }
}
