/*
 * Pairs a text and a drawable for one drawer item.
 */
package org.welnetor.companion.services;

import android.graphics.drawable.Drawable;

public class DrawerItemClass {
    public String ItemText;
    public Drawable ItemImage;

    public DrawerItemClass(String itemText, Drawable itemImage) {
        ItemText = itemText;
        ItemImage = itemImage;
    }
}
