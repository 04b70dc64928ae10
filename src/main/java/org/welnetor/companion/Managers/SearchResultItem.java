/*
 * Pairs a matched content JSON object with its result type, one of the constants in SearchManager.
 * getString reads a field and returns null when the field is missing.
 */
package org.welnetor.companion.Managers;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultItem {
    private String mSearchResultType;

    public String getSearchResultType() {
        return mSearchResultType;
    }

    JSONObject resultObject;

    public JSONObject getResultObject() {
        return resultObject;
    }

    public SearchResultItem(JSONObject object, String type) {
        resultObject = object;
        mSearchResultType = type;

    }

    public String getString(String key) {
        String string = null;
        try {
            string = resultObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

}
