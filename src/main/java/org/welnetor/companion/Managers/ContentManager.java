/*
 * Keeps the app's content in memory and on disk: it downloads a JSON content file and the media
 * and pin images that file lists, loads the file into memory, fetches news, and serves sections by
 * key. The update chain in startUpdating runs asynchronously through nested Handler.Callback
 * steps: version check, content download, loading into memory, pin images, media files, removal of
 * stale media, and last of all saving the new version. The single shared instance holds the
 * content, media and news fields, and the version number of the last finished update is stored in
 * default shared preferences. Files go under the app's files directory, which the constructor
 * creates before any download.
 */
package org.welnetor.companion.Managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

import org.welnetor.companion.App;
import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.JSONParser;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.services.ResourceHelper;
import org.welnetor.companion.services.RestClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;

public class ContentManager {

    /**
     * Preference key for the content version of the last finished update; the constructor reads it
     * back with 0 as the default.
     */
    private static final String PREF_VERSION_NUMBER = "api_version_number";

    /**
     * Keys of the sections inside the "content" object, looked up by getContentForKey, except
     * "news", which is served from the separately fetched news.
     */
    public static final String CONTENT_KEY_MAP = "map";
    public static final String CONTENT_KEY_TIMED_EVENTS = "timedevents";
    public static final String CONTENT_KEY_NEWS = "news";
    public static final String CONTENT_KEY_TICKETS = "tickets";
    public static final String CONTENT_KEY_AMENITIES = "amenities";
    public static final String CONTENT_KEY_ANIMAL_COLLECTION = "animalcollection";
    public static final String CONTENT_KEY_EXHIBITS = "exhibits";
    public static final String CONTENT_KEY_ISLANDS = "islands";
    public static final String CONTENT_KEY_OPENING_TIMES = "openingtimes";
    public static final String CONTENT_KEY_VISITOR_INFORMATION = "information";
    public static final String CONTENT_KEY_ACHIEVEMENTS = "achievements";
    /**
     * Local broadcast action sent by loadNewNews after fresh news is stored.
     */
    public static final String NEWS_UPDATED_NOTIFICATION = "newsUpdatedNotification";

    /**
     * Media endpoint URL, built once from the API base and media path resources; every file
     * request made by buildRequest posts to it.
     */
    private final String contentBaseURL;

    /**
     * Number of pin images downloaded in the current downloadPinImages run, used for the progress
     * percentage; each run resets it to 0.
     */
    private int countReady = 0;
    private Context mContext;

    /**
     * Root folder for downloaded content. It ends in a slash so relative media paths can be
     * appended directly, and the constructor sets it.
     */
    public static String sBaseContentFolder;

    /**
     * The "media" array of the loaded content file. getUnfinishedMedias and cleanMedia iterate it,
     * so they need loadContentInMemory to have filled it.
     */
    private JSONArray mMediaArray;
    /**
     * The "content" object of the loaded content file. It stays null until the first successful
     * load, and startUpdating treats null as a first start.
     */
    public JSONObject mContentObject;
    // Replaced whole once filled, so a reader on another thread never sees it half built.
    private volatile JSONObject mNewsObject;

    /**
     * Created lazily in sharedInstance.
     */
    private static ContentManager sInstance;
    private static final String TAG = ContentManager.class.getName();

    static String getTag() {
        return TAG;
    }

    /**
     * Reads the saved version so comparisons with the server start from the last finished update.
     * The base folder is created before its "media" subfolder because mkdir makes only one level.
     */
    private ContentManager() {
        mContext = App.getInstance();
        sBaseContentFolder = mContext.getFilesDir() + "/WelneTor/";

        mCurrentVersion = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(PREF_VERSION_NUMBER, 0);

        String urlPath = ResourceHelper.getString(R.string.apiEndPoint);
        urlPath += ResourceHelper.getString(R.string.apiEndPointMedia);
        contentBaseURL = urlPath;

        File file = new File(ContentManager.sBaseContentFolder);
        if (!file.exists())
            file.mkdir();

        file = new File(ContentManager.sBaseContentFolder + "media");
        if (!file.exists())
            file.mkdir();
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances with separate state.
     */
    public static synchronized ContentManager sharedInstance() {
        if (sInstance == null)
            sInstance = new ContentManager();
        return sInstance;
    }

    /**
     * Fetches the news array on a new thread, wraps it as {"collection": [...]} to match the shape
     * of other sections, then broadcasts NEWS_UPDATED_NOTIFICATION. If the fetch returns null,
     * nothing is stored or sent.
     */
    public void loadNewNews() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                JSONParser parser = new JSONParser();
                String urlPath = ResourceHelper.getString(R.string.apiEndPointLive);
                urlPath += ResourceHelper.getString(R.string.apiEndPointNews);
                JSONArray json = parser.getJSONArrayFromUrl(urlPath);
                if (json != null) {
                    try {
                        JSONObject news = new JSONObject();
                        news.put("collection", json);
                        mNewsObject = news;
                        Intent intent = new Intent(NEWS_UPDATED_NOTIFICATION);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Same fetch as loadNewNews, but it reports through the callback instead of a broadcast. The
     * callback runs on the worker thread, not the main thread, and only when news was stored.
     */
    public void loadNewsInMemory(final Handler.Callback callback) {

        Thread t = new Thread(new Runnable() {
            public void run() {
                JSONParser parser = new JSONParser();
                String urlPath = ResourceHelper.getString(R.string.apiEndPointLive);
                urlPath += ResourceHelper.getString(R.string.apiEndPointNews);
                JSONArray json =  parser.getJSONArrayFromUrl(urlPath);
                if (json != null) {
                    try {
                        JSONObject news = new JSONObject();
                        news.put("collection", json);
                        mNewsObject = news;
                        callback.handleMessage(new Message()); // report news has been sorted.
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Reads content.json off the main thread and applies it in onPostExecute, which AsyncTask runs
     * on the main thread, so the content fields are set there. The callback is called even when
     * the file could not be read or parsed; the fields then keep their earlier values.
     */
    public void loadContentInMemory(final Handler.Callback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return readContent(params);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                applyContent(jsonObject);
            }

            protected JSONObject readContent(Void... params) {
                JSONParser parser = new JSONParser();
                return parser.getJSONObjectFromFile("content.json");
            }

            protected void applyContent(JSONObject object) {
                if (object != null) {
                    try {
                        // If "content" parses but "media" is missing, mContentObject is already
                        // replaced while mMediaArray keeps its old value.
                        mContentObject = object.getJSONObject("content");
                        mMediaArray = object.getJSONArray("media");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.handleMessage(new Message());
            }
        }.execute();
    }

    /**
     * Version of the content last fully updated; updateLatestVersion keeps it in step with the
     * stored preference.
     */
    private int mCurrentVersion;

    /**
     * Posts the app id, culture, content mode and a version of "-1" to the update endpoint. The
     * callback receives the result, which getVersionFromMessage reads from msg.obj.
     */
    public void getLatestVersionAvailable(Handler.Callback callback) {
        String urlPath = ResourceHelper.getString(R.string.apiEndPoint);
        urlPath += ResourceHelper.getString(R.string.apiEndPointUpdate);
        RestClient client = new RestClient();
        client.setMethod();
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyApplicationId), ResourceHelper.getString(R.string.apiAppId));
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyCulture), ResourceHelper.getString(R.string.apiAppCulture));
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyVersion), "-1");
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyContentMode), ResourceHelper.getString(R.string.apiAppContentMode));
        client.setDownloadCompleteCallback(callback);
        client.execute(urlPath);
    }

    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * Reads "version" from the JSON response held by the RestClient in msg.obj. It returns -1 when
     * there is no message or client, and 0 when the response cannot be parsed or has no integer
     * version. For example, {"version": 7} gives 7, which startUpdating compares with
     * getCurrentVersion.
     */
    public int getVersionFromMessage(Message msg) {

        if (msg != null && msg.obj != null) {
            RestClient client = (RestClient)msg.obj;
            String response = client.getResponse();
            Integer latestVersionAvailable = 0;
            try {
                JSONObject jsonObject = new JSONObject(response);
                latestVersionAvailable = jsonObject.getInt("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  latestVersionAvailable;
        } else {
            return -1;
        }
    }

    /**
     * Posts for the full content and has the RestClient save the response as content.json in the
     * base folder, which loadContentInMemory then reads; the callback gets the client in msg.obj.
     */
    private void downloadAppJsonToFile(Handler.Callback callback) {
        String urlPath = ResourceHelper.getString(R.string.apiEndPoint);
        urlPath += ResourceHelper.getString(R.string.apiEndPointContent);
        RestClient client = new RestClient();
        client.setFileSaveName(sBaseContentFolder+"/content.json");
        client.setSaveToFile(true);
        client.setMethod();
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyApplicationId), ResourceHelper.getString(R.string.apiAppId));
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyCulture), ResourceHelper.getString(R.string.apiAppCulture));
        client.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyContentMode), ResourceHelper.getString(R.string.apiAppContentMode));

        // Progress messages are accepted and ignored.
        Handler.Callback progressCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // TODO: handle progress update of download
                return true;
            }
        };

        client.setDownloadProgressUpdatedCallback(progressCallback);
        client.setDownloadCompleteCallback(callback);
        client.execute(urlPath);
    }

    /**
     * Downloads the "path" of each given media entry and skips entries without one. The callback
     * runs on the main thread only when every file has finished. An error is only logged, so the
     * callback and the later steps of startUpdating do not run.
     */
    private void downloadMediaItemsToFile(ArrayList<JSONObject> unfinishedMedia, final Handler.Callback callback) {

        ArrayList<String> paths = new ArrayList<String>();
        for (JSONObject mediaObject : unfinishedMedia) {
            try {
                paths.add(mediaObject.getString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        download(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override public void onCompleted() {
                        callback.handleMessage(new Message());
                    }

                    @Override public void onError(Throwable e) {
                        Log.d(getTag(), "onError error" + e.getLocalizedMessage());
                    }

                    @Override public void onNext(File file) {
                    }
                });
    }

    /**
     * Emits each path's local file in list order, because concatMap starts a path's request only
     * after the previous one has finished. A file already on disk is emitted without a request. On
     * any error the whole sequence is resubscribed up to 3 more times; files written before the
     * error exist by then and are skipped. Results are delivered on the main thread.
     */
    public Observable<File> download(List<String> paths) {
        final String pathKey = ResourceHelper.getString(R.string.postKeyPath);
        final String contentModeKey = ResourceHelper.getString(R.string.postKeyContentMode);
        final String contentModeValue = ResourceHelper.getString(R.string.apiAppContentMode);

        return Observable.from(paths).concatMap(new Func1<String, Observable<? extends File>>() {
            @Override public Observable<? extends File> call(final String path) {
                final File file = getFile(path);
                // This existence check is what lets repeated updates and retries skip files
                // already saved.
                if (file.exists()) {
                    return Observable.just(file);
                }
                Request request = buildRequest(pathKey, path, contentModeKey, contentModeValue);
                ObservableCallback callback = new ObservableCallback();
                // The OkHttp call runs on its own thread; ObservableCallback turns its single
                // result into an Observable, which the map then writes to disk.
                App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
                return callback.getObservable().map(new Func1<Response, File>() {
                    @Override public File call(Response response) {
                        return writeToFile(file, response);
                    }
                });
            }
        })
        .retry(3)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Maps a server path to the local file under the base folder and turns backslashes into
     * slashes, so "media\\lion.png" becomes base + "media/lion.png".
     */
    private File getFile(String path) {
        String normalizedPath = path.replace("\\", "/");
        return new File(sBaseContentFolder + normalizedPath);
    }

    /**
     * Writes the response body to the file and closes body and sink through try-with-resources.
     * Any IO failure is rethrown as an Rx error so that the retry in download can act on it.
     */
    private File writeToFile(File file, Response response) {
        try (ResponseBody body = response.body()) {
            // An error status carries no media, so nothing is saved and the download fails.
            if (!response.isSuccessful())
                throw new IOException("Media request failed: " + response.code());
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            }
            return file;
        } catch (IOException e) {
            // A part written file would pass for a whole one later.
            file.delete();
            throw OnErrorThrowable.from(e);
        }
    }

    /**
     * Builds a form POST with the path and content mode to the single media URL; the path field,
     * not the URL, selects the file.
     */
    private Request buildRequest(String pathKey, String path, String contentModeKey, String contentModeValue) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add(pathKey, path);
        formBuilder.add(contentModeKey, contentModeValue);
        return new Request.Builder().url(contentBaseURL).post(formBuilder.build()).build();
    }

    /**
     * Deletes every file in the media folder whose name is not the last segment of some path in
     * mMediaArray. Only names are compared, so a listed "a\\lion.png" keeps any file named
     * lion.png.
     */
    private void cleanMedia() {

        ArrayList<String> mediaFilesInArray = new ArrayList<String>();

        for(int i = 0; i < mMediaArray.length(); i++){
            try {
                JSONObject object = mMediaArray.getJSONObject(i);
                String path = object.getString("path");
                path = path.replace("\\","/");
                // After normalising, "media/lion.png" gives "lion.png". A path with no slash gives
                // lastIndexOf -1, so substring(0) keeps the path whole.
                path = path.substring(path.lastIndexOf("/")+1);
                mediaFilesInArray.add(path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        File directory = new File(sBaseContentFolder+ "media");
        if (directory.isDirectory()){
            String[] children = directory.list();
            for (String aChildren : children) {
                if (!mediaFilesInArray.contains(aChildren)) {
                    File childToDelete = new File(directory.getPath()+ "/"+aChildren);
                    childToDelete.delete();
                }
            }
        }
    }

    /**
     * Returns the media entries whose file does not yet exist at the path given by
     * MediaHelpers.pathForMediaFile; entries without a "path" are left out.
     */
    private ArrayList<JSONObject> getUnfinishedMedias() {

        ArrayList<JSONObject> mediaObjectsToDownload = new ArrayList<JSONObject>();
        for (int i=0; i < mMediaArray.length(); i++) {
            try {
                JSONObject object = mMediaArray.getJSONObject(i);
                String fileName = object.getString("path");
                String filePath = MediaHelpers.pathForMediaFile(fileName);
                filePath = filePath.replace("\\","/");
                File fileToCheck = new File(filePath);
                if (!fileToCheck.exists()) {
                    mediaObjectsToDownload.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mediaObjectsToDownload;
    }

    /**
     * A first start passes both callbacks so the caller learns when content and pins are ready and
     * how far the pins have got.
     */
    public void startAppFirstTime(final Handler.Callback onComplete, final Handler.Callback onProgress) {
        startUpdating(onComplete, onProgress);
    }

    /**
     * Runs the same chain with no callbacks; the toasts still show.
     */
    public void updateInBackground() {
        startUpdating(null, null);
    }

    /**
     * The order of steps matters: content must be in memory before pins and media are read from
     * it. The version is saved only at the very end, so if the chain stops early the stored
     * version keeps its old value and the next check updates again. When the server version is not
     * higher and content is loaded, nothing happens.
     */
    private void startUpdating(final Handler.Callback onComplete, final Handler.Callback onProgress) {
        getLatestVersionAvailable(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final int versionFromMessage = getVersionFromMessage(msg);
                // Without content in memory (a first start) content is fetched whatever version
                // was read.
                if (versionFromMessage > getCurrentVersion() || mContentObject == null) {

                    // TODO: LOCALIZATION
                    Toast.makeText(App.getInstance(),"Updating app content", Toast.LENGTH_SHORT).show();

                    downloadAppJsonToFile(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // A failed download is not taken as the new version; a first start
                            // is told that it ended.
                            if (!((RestClient) msg.obj).getResponse().isEmpty()) {
                                if (onComplete != null) onComplete.handleMessage(new Message());
                                return true;
                            }
                            loadContentInMemory(new Handler.Callback() { // We now have mContentObject in memory.
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // Set once content is in memory, before pins and media arrive.
                                    setPreviouslyStarted(true); // Now we can note that we have downloaded the content file.
                                    downloadPinImages(mContentObject, new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // onComplete fires after the pins but before the
                                            // media, which keep downloading afterwards.
                                            if (onComplete != null) onComplete.handleMessage(new Message());
                                            ArrayList<JSONObject> unfinishedMedia = getUnfinishedMedias();
                                            downloadMediaItemsToFile(unfinishedMedia, new Handler.Callback() {
                                                @Override
                                                public boolean handleMessage(Message msg) {
                                                    cleanMedia();
                                                    updateLatestVersion(versionFromMessage);

                                                    // TODO: LOCALIZATION
                                                    Toast.makeText(App.getInstance(), "Content update complete", Toast.LENGTH_SHORT).show();

                                                    return true;
                                                }
                                            });
                                            return true;
                                        }
                                    }, onProgress);
                                    return true;
                                }
                            });
                            return true;
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Collects pinImage paths from the animal sub-collections (two levels deep), the exhibits and
     * the islands, then downloads them all. A JSONException stops the collecting, but paths
     * already gathered are still downloaded. onComplete fires on completion and also on error.
     */
    private void downloadPinImages(JSONObject contentOBJ, final Handler.Callback onComplete, final Handler.Callback onProgress) {
        final ArrayList<String> pinImages = new ArrayList<String>();
        countReady = 0;
        try {
            JSONArray animalCollectionsArray = contentOBJ.getJSONObject(ContentManager.CONTENT_KEY_ANIMAL_COLLECTION).getJSONArray("collection");
            for (int i = 0; i < animalCollectionsArray.length(); i++) {
                JSONObject subCollection = animalCollectionsArray.getJSONObject(i);
                JSONArray collectionArray = subCollection.getJSONArray("collection");
                for (int j = 0; j < collectionArray.length(); j++) {
                    JSONObject animalObject = collectionArray.getJSONObject(j);
                    String pinPath = animalObject.getString("pinImage");
                    pinImages.add(pinPath);
                }
            }

            JSONArray exhibitSubCollections = contentOBJ.getJSONObject(ContentManager.CONTENT_KEY_EXHIBITS).getJSONArray("collection");
            for (int i = 0; i < exhibitSubCollections.length(); i++) {
                JSONObject subCollection = exhibitSubCollections.getJSONObject(i);
                String pinPath = subCollection.getString("pinImage");
                pinImages.add(pinPath);
            }

            JSONArray islandsArray = contentOBJ.getJSONObject(ContentManager.CONTENT_KEY_ISLANDS).getJSONArray("collection");
            for (int i = 0; i < islandsArray.length(); i++) {
                JSONObject subCollection = islandsArray.getJSONObject(i);
                pinImages.add(subCollection.getString("pinImage"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        download(pinImages)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override public void onCompleted() {
                        if (onComplete != null) onComplete.handleMessage(new Message());
                    }

                    @Override public void onError(Throwable e) {
                        Log.d(getTag(), "onError error" + e.getLocalizedMessage());
                        // The map shows a missing pin with the bundled one; the media step
                        // fetches it again.
                        if (onComplete != null) onComplete.handleMessage(new Message());
                    }

                    @Override public void onNext(File file) {
                        countReady++;
                        Message msg = new Message();
                        // Percentage of pins done. For example, 3 of 12 gives (3 / 12.0) * 100 =
                        // 25; the float division keeps the result from becoming integer 0.
                        msg.arg1 = (int)((countReady / (float)pinImages.size()) * 100);
                        if (onProgress != null) onProgress.handleMessage(msg);

                    }
                });

    }

    /**
     * Updates the in-memory version and the stored one together; commit writes synchronously.
     */
    public void updateLatestVersion(int latestVersionAvailable) {
        mCurrentVersion = latestVersionAvailable;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        ed.putInt(PREF_VERSION_NUMBER, latestVersionAvailable);
        ed.commit();
    }

    /**
     * Stores the flag under the key taken from the pref_previously_started resource.
     */
    private void setPreviouslyStarted(boolean previouslyStarted) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putBoolean(mContext.getString(R.string.pref_previously_started), previouslyStarted);
        edit.commit();
    }

    /**
     * "news" comes from mNewsObject, which is null until one of the news loaders has stored it.
     * Other keys come from mContentObject. Any exception, including content not yet loaded or a
     * missing key, is logged and gives null.
     */
    public JSONObject getContentForKey(String key) {

        JSONObject contentObject = null;
        try {
            if (key.equals("news")) {
                contentObject = mNewsObject;
            } else {
                contentObject = mContentObject.getJSONObject(key);
            }
        } catch (Exception e) {
            Log.w("ContentManager", "Content does not exist for key: " + key);
        }
        return contentObject;
    }

    /**
     * Exposes the result of an OkHttp call as an Observable.
     */
    private static class ObservableCallback implements Callback {
        /**
         * AsyncSubject keeps the last value until completion and replays it, with the completion,
         * to later subscribers, so subscribing after the response has arrived still delivers it.
         */
        private final AsyncSubject<Response> subject = AsyncSubject.create();

        @Override public void onFailure(Request request, IOException e) {
            // Attaches the request as the last cause value so the error carries it.
            subject.onError(OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(e, request)));
        }

        @Override public void onResponse(Response response) {
            subject.onNext(response);
            subject.onCompleted();
        }

        public Observable<Response> getObservable() {
            return subject.asObservable();
        }
    }

    /**
     * Sends a screen view for the ticket page, then opens the "link" of the tickets section in a
     * browser. When the section is missing it returns without opening anything, though the hit has
     * already been sent.
     */
    public void openBuyTickets(Context ctx) {
        Tracker t = App.getTracker();
        t.setScreenName("/book-tickets");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        String value = "";
        JSONObject tickets = ContentManager.sharedInstance().getContentForKey(ContentManager.CONTENT_KEY_TICKETS);
        if (tickets == null)
            return;
        try {
            value = tickets.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent websiteIntent = new Intent();
        websiteIntent.setAction(Intent.ACTION_VIEW);
        websiteIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        websiteIntent.setData(Uri.parse(value));
        ctx.startActivity(websiteIntent);
    }

}
