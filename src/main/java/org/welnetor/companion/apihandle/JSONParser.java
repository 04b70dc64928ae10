package org.welnetor.companion.apihandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves JSON data from an URL or a local file
 */
public class JSONParser {

    /**
     * Retrieves JSON data from an URL, parses the data into a JSONObject and returns it
     * @param url: URL to the JSON data
     * @return JSONObject containing the data of the provided JSON string
     */
    public JSONObject getJSONObjectFromUrl(String url) {

        // Returns null when the fetch yields no text or the text is not a JSON object.
        JSONObject json = null;

        String jsonStr = getJSONStringFromUrl(url);
        if (jsonStr == null) {
            return null;
        }

        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.logException("JSON", e);
        }

        return json;
    }

    /**
     * Retrieves JSON data from an URL, parses the data into a JSONArray and returns it
     * @param url: URL to the JSON data
     * @return JSONArray containing the data of the provided JSON string
     */
    public JSONArray getJSONArrayFromUrl(String url) {

        // Any Exception is caught here, so every failure returns null.
        JSONArray response = null;

        String jsonStr = getJSONStringFromUrl(url);

        try {
            response = new JSONArray(jsonStr);
        } catch (Exception e) {
            Logger.logException("JSON", e);
        }


        return response;
    }

    /**
     * Retrieves JSON data from a local file, parses the JSON data into a JSONObject and returns it
     * @param filename: Name of the file to retrieve
     * @return JSONObject containing the data of the corresponding JSON file
     */
    public JSONObject getJSONObjectFromFile(String filename) {

        JSONObject obj = null;

        try {

            String jsonStr = getJSONStringFromFile(filename);

            // A missing or empty file returns null without attempting to parse.
            if (jsonStr != null && jsonStr.length() > 0) {
                obj = new JSONObject(jsonStr);
            }

        } catch (JSONException e) {
            Logger.logException("JSON", e);
        }

        return obj;
    }

    /**
     * Retrieves JSON data from an URL and prepares the data to be processed
     * @param url: Url to retrieve the data from
     * @return string corresponding to the JSON data
     */
    private String getJSONStringFromUrl(String url) {

        String jsonString = null;
        URL obj;
        HttpURLConnection con;
        BufferedInputStream inputStream = null;

        try {
            // HttpURLConnection throws from getInputStream on an error status. That is logged, and
            // null is returned.
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");
            inputStream = new BufferedInputStream(con.getInputStream());
        } catch (IOException e) {
            Logger.logException("IO", e);
        }

        if (inputStream != null) {
            jsonString = getJSONStringFromStream(inputStream);
        }
        return jsonString;
    }

    /**
     * Retrieves JSON data from a local file
     * @param filename: Name of the file to retrieve
     * @return string corresponding to the content of the file
     */
    private String getJSONStringFromFile(String filename) {

        String json;

        // filename is resolved relative to the content folder.
        File baseFile = new File(ContentManager.sBaseContentFolder);
        File file = new File(baseFile, filename);

        try {
            // The stream is closed through the reader in getJSONStringFromStream.
            FileInputStream stream = new FileInputStream(file);
            json = getJSONStringFromStream(stream);
        } catch (FileNotFoundException e) {
            Logger.logException("FILE_NOT_FOUND", e);
            return null;
        }

        return json;
    }

    /**
     * Prepares JSON data retrieved into a stream to be processed
     * @param inputStream: stream containing the data
     * @return string corresponding to the data ready to be processed
     */
    private String getJSONStringFromStream(InputStream inputStream) {

        StringBuilder stringBuffer = new StringBuilder();
        BufferedReader rd = null;
        String line;

        try {
            // Reads with the platform default charset.
            rd = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = rd.readLine()) != null) {
                // Line terminators are dropped. Lines are joined directly, so "a\nb" becomes "ab".
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            // On a read error, whatever was read so far is still returned.
            Logger.logException("IO", e);
        } finally {
            // Closing the reader also closes the wrapped input stream.
            if( rd != null) try {
                rd.close();
            } catch (IOException e) {
                Logger.logException("IO", e);
            }
        }

        return stringBuffer.toString();
    }
}
