package org.welnetor.companion.apihandle;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;

import org.welnetor.companion.R;
import org.welnetor.companion.services.ResourceHelper;
import org.json.JSONObject;

/**
 * Checks if there is a new version of the API that has to be refreshed on the device
 */
public class VersionChecker extends AsyncTask {

    private VersionCheckCallback mCallback;

    // execute() on the raw type passes an Object[], so it is copied into a String[].
    @Override
    protected Object doInBackground(Object[] params) {
        return checkVersion(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object versionInfo) {
        notifyCallback((Integer)versionInfo);
    }

    public VersionChecker(VersionCheckCallback callback) {
        mCallback = callback;
    }

    /**
     * Blocking network call; it runs only from doInBackground, off the main thread.
     */
    protected Integer checkVersion(String... params) {

        /*
        Retrieves the current version of the API to check if it has changed.
        This call takes some time so must not be done on the main thread.
         */

        // Using a synchronous call here - this must be done in a thread!
        String url = ResourceHelper.getString(R.string.apiEndPoint) + ResourceHelper.getString(R.string.apiEndPointUpdate);

        JSONParser jsonParser = new JSONParser();
        JSONObject json = jsonParser.getJSONObjectFromUrl(url);

        // Stays 0 when the request fails or the response is not a JSON object.
        int version = 0;

        if (json != null) {
            // A missing "Version" key falls back to "0". A value such as "12" gives 12.
            version = Integer.parseInt(json.optString("Version", "0"));
        }

        Log.d("Json Response" , " " + version);

        return version;
    }

    protected void notifyCallback(Integer result) {
        super.onPostExecute(result);
        // Called on the main thread with the version from checkVersion.
        mCallback.onVersionChecked(result);
    }
}
