package org.welnetor.companion.apihandle;

import java.io.File;

import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.services.ResourceHelper;

public class MediaHelpers {

    // We provide the pic name and it returns its path in the content folder
    public static String pathForMediaFile(String picname) {
        // Build the image path
        File mediaFilesFolder = new File(ContentManager.sBaseContentFolder);
        // No separator is inserted, and File drops a trailing slash from the folder. picname must
        // therefore begin with "/", for example "/data/content" + "/pin.png".
        return mediaFilesFolder + picname;
    }

    public static String urlForNewsMediaFile(String mediaFileId) {
        // Dashes are removed from the id before it is formatted into the news media endpoint.
        String removeDashes = mediaFileId.replace("-", "");
        return ResourceHelper.getString(R.string.apiEndPointLive) + ResourceHelper.getString(R.string.apiEndPointNewsMedia, removeDashes);
    }

}
