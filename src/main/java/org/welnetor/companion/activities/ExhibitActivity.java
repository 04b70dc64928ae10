/*
 * Displays an exhibit or island from a JSON string in the "Info" intent extra. The "Type" extra
 * chooses the labels, the analytics screen name and which JSON field holds the body text. onCreate
 * fills a header image, title, date, an optional banner and a horizontal list of the exhibit's
 * animals. It then wraps the body in an HTML page styled by the bundled style sheet and loads it
 * into a WebView. The parsed JSON and the type are kept in fields, so trackScreenView and the
 * share button can use them after setup.
 */
package org.welnetor.companion.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.App;
import org.welnetor.companion.R;
import org.welnetor.companion.adapters.ExhibitAnimalsAdapter;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display information about an exhibit or island.
 */
public class ExhibitActivity extends ManagedActionBarActivity implements SendScreenAnalyticsInterface {

    /**
     * The current instance of this activity.
     */
    static ExhibitActivity currentInstance;

    /**
     * The stored exhibit data.
     */
    private JSONObject mExhibitData;
    /**
     * The "Type" extra; it must be set before trackScreenView runs, because a switch on a null
     * String throws NullPointerException.
     */
    private String mType;

    /**
     * Fills the views from the JSON passed in the "Info" intent extra, lists the
     * exhibit's animals and renders its text as HTML styled with the bundled style.css.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exhibit);

        View rootView = findViewById(R.id.rootScrollView);

        try {
            mExhibitData = new JSONObject(getIntent().getStringExtra("Info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mType = getIntent().getStringExtra("Type");

        trackScreenView();

        // Static, so each new instance replaces the previous reference.
        currentInstance = this;

        final Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/chesterzooreg.ttf");
        final Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf");

        TextView title = (TextView) rootView.findViewById(R.id.newsTitleLabel);
        title.setTypeface(fontBold);

        TextView typeLabel = (TextView) rootView.findViewById(R.id.newsType);
        TextView date = (TextView) rootView.findViewById(R.id.newsDateLabel);

        WebView newsContentWebView = (WebView) rootView.findViewById(R.id.webView);

        ImageView headerImage = (ImageView) rootView.findViewById(R.id.newsHeaderImage);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout findOnMapLayout = (RelativeLayout) rootView.findViewById(R.id.findOnMapView);

        TextView featuredBannerLabel = (TextView) rootView.findViewById(R.id.featuredTextlabel);

        Button shareButton = (Button) rootView.findViewById(R.id.shareButton);
        shareButton.setTypeface(fontRegular);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareExhibitItem();
            }
        });

        TextView findOnMapTitle = (TextView) rootView.findViewById(R.id.findOnMapTitle);

        RecyclerView animalsRecyclerView = (RecyclerView) rootView.findViewById(R.id.animals_recycler_view);

        LinearLayoutManager animalsLayoutManager = new LinearLayoutManager(this);
        animalsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Turning off padding clipping lets the horizontal cards scroll into the list's padding
        // instead of being cut at its edge.
        animalsRecyclerView.setClipToPadding(false);
        animalsRecyclerView.setLayoutManager(animalsLayoutManager);

        String contentImageUrl = null;

        String featuredText = "";

        // A missing "bannerText" leaves featuredText empty, which hides the banner just as an
        // empty string does.
        try {
            featuredText = mExhibitData.getString("bannerText");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (featuredText.length() > 0) {
            featuredBannerLabel.setText(featuredText);
        } else {
            featuredBannerLabel.setVisibility(View.GONE);
        }

        try {
            // The map section is hidden when the animals array is empty or missing; the adapter is
            // attached only when there is at least one animal.
            JSONArray animalsArray = mExhibitData.getJSONArray("animals");
            if (animalsArray.length() > 0) {
                animalsRecyclerView.setAdapter(new ExhibitAnimalsAdapter(this, animalsArray));
            }
            else {
                findOnMapLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            findOnMapLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        Date contentDate = null;

        try {
            // If "headerImage" is missing, contentImageUrl stays null and no header image is
            // loaded.
            contentImageUrl = MediaHelpers.pathForMediaFile(mExhibitData.getString("headerImage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any type other than "ISLAND" keeps the layout's default type label and map title.
        if (mType.equals("ISLAND")) {
            typeLabel.setText(getString(R.string.island));
            findOnMapTitle.setText(getString(R.string.find_on_map_islands));
        }

        if (contentImageUrl != null) {
            Picasso.get().load(new File(contentImageUrl)).into(headerImage);
        }
        try {
            title.setText(mExhibitData.getString("title"));
            // The quoted 'Z' is matched as a literal letter, so the timestamp is read in the
            // device's default time zone, not as UTC; a missing title also skips the date, since
            // both share this try.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            contentDate = dateFormat.parse(mExhibitData.getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (contentDate != null) {
            // Shown as day/month/year; if parsing failed, the layout's default date text stays.
            date.setText(DateFormat.format("dd/MM/yyyy", contentDate));
        }

        try {

            StringBuilder buf = new StringBuilder();
            InputStream styleSheet;
            try {
                styleSheet = getAssets().open("style.css");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(styleSheet, "UTF-8"));
                String str;

                // readLine drops line endings, so the style sheet is joined into one line; without
                // the asset, buf stays empty and the page gets an empty style block.
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();

            } catch (IOException e) {
                Log.i("Styling", "No style sheet provided. Add styles.css to the assets folder");
            }

            String content = "";
            // Islands keep their body in "description" and other types in "text"; a missing key
            // jumps to the catch and leaves the WebView unloaded.
            if (mType.equals("ISLAND")) {
                content = mExhibitData.getString("description");
            } else {
                content = mExhibitData.getString("text");
            }

            // Fix for ~ links in WebView; a tilde in the prose stays
            content = content.replaceAll("\"~", "\"http://www.wildlife-park.example/~");

            String htmlBody = "<html><head><style>" + buf + "</style></head><body>"
                    + content + "</body></html>";

            newsContentWebView.setWebChromeClient(new WebChromeClient());
            // The base URL points at the app's asset folder, so relative references in the HTML
            // resolve against bundled assets.
            newsContentWebView.loadDataWithBaseURL("file:///android_asset/", htmlBody, "text/html; charset=UTF-8", null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detects the screen view.
     */
    @Override
    public void trackScreenView() {

        String screenTitle = "";

        // Any other type leaves screenTitle empty, so no event is sent.
        switch (mType) {
            case "EXHIBIT":
                screenTitle = "Exhibit Screen";
                break;
            case "ISLAND":
                screenTitle = "Island Screen";
                break;
            case "ANIMAL":
                screenTitle = "Animal Screen";
                break;
        }

        if (screenTitle.length() > 0) {
            // Report the screen view as an event.
            App.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Screen")
                    .setAction("view")
                    .setLabel(screenTitle)
                    .build());
        }
    }

    /**
     * Show the share content of exhibit item into other app.
     */
    private void shareExhibitItem() {

        // If "websiteUrl" is missing, only the site's base address is shared.
        String websiteUrl = "";
        try {
            websiteUrl = mExhibitData.getString("websiteUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.wildlife-park.example" + websiteUrl);
        // ACTION_SEND with text/plain lets any app that accepts plain text receive the link.
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

}
