/*
 * Holds a lazily created shared instance; the static moveToPin hands an id to the main activity to
 * show that attraction on the map.
 */
package org.welnetor.companion.Managers;

import org.welnetor.companion.activities.MasterActivity;

public class MapPinManager {

	private static MapPinManager sInstance = null;
	
	public static synchronized MapPinManager sharedInstance() {
		if(sInstance == null){
			sInstance = new MapPinManager();
		}
		return sInstance;
	}

	public static void moveToPin(String id) {
		MasterActivity.getInstance().loadMapWithAttraction(id);
	}

} // MapPinManager
