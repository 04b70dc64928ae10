/*
 * Holds one amenity's label, the file of its pin image and its id, which AmenitiesSingleAdapter
 * binds and selection calls use as the key.
 */
package org.welnetor.companion.services;

import java.io.File;

public class AmenitiesItemClass {
    private String mItemText;
    private File mItemImage;
    private String mItemId;

    AmenitiesItemClass(String itemText, File itemImage, String itemId) {
        this.mItemText = itemText;
        this.mItemImage = itemImage;
        this.mItemId = itemId;
    }

    public String getItemText() {
        return mItemText;
    }
    public File getItemImage() {
        return mItemImage;
    }
    public String getItemId() {
        return mItemId;
    }
}
