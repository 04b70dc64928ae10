/*
 * An AsyncTask that POSTs one form body to each given URL on a background thread and reports back
 * through Handler callbacks on the UI thread. Callers set callbacks, form fields and file saving
 * before execute; onPreExecute fires the start callback, doInBackground runs sendRequest, and
 * onPostExecute stores the result in mResponse and fires the complete callback. That callback gets
 * the task as msg.obj and reads the result with getResponse. The result is the last body text,
 * "Download failed", an error message about missing settings, or empty when bodies go to a file.
 */
package org.welnetor.companion.services;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Arrays;

import okio.BufferedSink;
import okio.Okio;

import org.welnetor.companion.App;

public class RestClient extends AsyncTask
{
    private Handler.Callback mDownloadStartedCallback = null;
    private Handler.Callback mDownloadProgressUpdatedCallback = null;
    private Handler.Callback mDownloadCompleteCallback = null;
    /**
     * Set only by deliverResult, and only when a complete callback is registered.
     */
    private String mResponse = "";

    private boolean mSaveToFile = false;
    private String mFileSaveName = null;

    /**
     * Shared by every URL in one run, so each request posts the same fields added through
     * setBodyValueForKey.
     */
    private FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();

    // Asynschronous tasks will be run on background threads. execute(url) on the raw type passes an
    // Object[], so the URLs are copied into a String[].
    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest(Arrays.copyOf(params, params.length, String[].class));
    }

    // After call is complete, on UI thread ...
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // reportProgress reads values[0] and values[1], so each progress report must carry at
        // least two integers.
        reportProgress((Integer[])values);
    }

    // Set methods first (before calling async)
    public void setMethod(){ }

    public void setDownloadStartedCallback(Handler.Callback callback) {
        mDownloadStartedCallback = callback;
    }
    public void setDownloadProgressUpdatedCallback(Handler.Callback callback) {
        mDownloadProgressUpdatedCallback = callback;
    }
    public void setDownloadCompleteCallback(Handler.Callback callback) {
        mDownloadCompleteCallback = callback;
    }
    public String getResponse() {
        return mResponse;
    }

    public void setSaveToFile(boolean save)
    {
        mSaveToFile = save;
    }
    public void setFileSaveName(String name) {mFileSaveName = name;}

    public void setBodyValueForKey(String key, String val)
    {
        formBodyBuilder.add(key, val);
    }

    @Override
    protected void onPreExecute() {
        if(mDownloadStartedCallback != null) {
            Message msg = new Message();
            msg.obj = this;
            mDownloadStartedCallback.handleMessage(msg);
        }
    }

    protected String sendRequest(String... data) {
        String response = "";

        // Saving to a file needs a path; without one no request is made and this message becomes
        // the result.
        if(mSaveToFile && mFileSaveName == null)
        {
            return "Unable to save to file as correct properties were not set.";
        }

        // In text mode, if URLs A and B both succeed, response ends up holding B's body. In file
        // mode each body overwrites the same file and response stays empty.
        for (String urlString: data) {
            try
            {
                Request.Builder reqBuilder = new Request.Builder()
                        .url(urlString)
                        .post(formBodyBuilder.build());

                Request request = reqBuilder.build();
                // execute() blocks until the server answers, which is acceptable here because this
                // runs on the task's background thread.
                Response r = App.getInstance().getOkHttpClient().newCall(request).execute();

                // The status is checked before the body is read or written, so a failed
                // response's body never replaces the file. The loop stops at the first failure.
                if (!r.isSuccessful())
                {
                    response = "Download failed";
                    break;
                }

                if(mSaveToFile == false)
                    response = r.body().string();
                else
                {
                    BufferedSink sink = Okio.buffer(Okio.sink(new File(mFileSaveName)));
                    try {
                        sink.writeAll(r.body().source());
                    } finally {
                        sink.close();
                    }

                }
            }
            catch (Exception ex) {
                response = "Download failed";
                break;
            }
        }

        return response;
    }

    protected void reportProgress(Integer... values) {
        if(mDownloadProgressUpdatedCallback != null) {
            Message msg = new Message();
            msg.obj = this;
            // arg1 and arg2 carry the first two progress values to the callback.
            msg.arg1 = values[0];
            msg.arg2 = values[1];
            mDownloadProgressUpdatedCallback.handleMessage(msg);
        }
    }

    protected void deliverResult(String result) {
        if(mDownloadCompleteCallback != null) {
            Message msg = new Message();
            // Stored before the callback runs so that it can read the result through getResponse
            // on msg.obj.
            mResponse = result;
            msg.obj = this;
            mDownloadCompleteCallback.handleMessage(msg);
        }
    }

}
