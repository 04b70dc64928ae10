/*
 * Shows the amenity groups from loaded content in a list, with a switch that hides or shows every
 * amenity at once. onCreate binds the views and fonts, logs a screen-view event and wires the
 * switch. It then builds the groups from the amenities JSON into an AmenitiesGroupAdapter and
 * reveals a slide hint after a short delay. While the screen is resumed, a local broadcast named
 * amenitySelectionChanged makes the adapter redraw its rows.
 */
package org.welnetor.companion.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Objects;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.AmenitiesGroupAdapter;
import org.welnetor.companion.services.AmenitiesGroupClass;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmenitiesActivity extends ManagedActionBarActivity implements SendScreenAnalyticsInterface {
    /**
     * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
     * are missed and the list refreshes only on later ones.
     */
    private BroadcastReceiver mAmenitiesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), "amenitySelectionChanged")) {
                amenitiesAdapter.notifyDataSetChanged();
            }
        }
    };
    Bundle savedState;
    ImageButton closeButton;
    // Declare Variables
    ListView amenitiesList;
    TextView showAllText, hideAllText;
    ArrayList<AmenitiesGroupClass> amenityGroups;
    AmenitiesGroupAdapter amenitiesAdapter;
    Switch showAllSwitch;
    /**
     * Self reference used as the adapter's Context in AmenitiesSetup; it is set in onCreate before
     * setup runs.
     */
    private AmenitiesActivity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amenities);
        trackScreenView();


        savedState = savedInstanceState;
        sInstance = this;

        amenitiesList = (ListView) findViewById(R.id.listamenities);
        closeButton = (ImageButton) findViewById(R.id.closebutton);

        amenityGroups = new ArrayList<AmenitiesGroupClass>();

        showAllText = (TextView) findViewById(R.id.showalltext);
        showAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/chesterzooreg.ttf"));
        hideAllText = (TextView) findViewById(R.id.hidealltext);
        hideAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/welnetor-bold.ttf"));

        showAllSwitch = (Switch) findViewById(R.id.ShowallSwitch);
        // A checked switch means hidden. Checking calls ShowHideAll(false) and puts the bold font
        // on the hide label. Unchecking calls ShowHideAll(true) and puts the bold font on the show
        // label.
        showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean showallbutton) {


                if (showallbutton) {

                    hideAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/welnetor-bold.ttf"));
                    showAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/chesterzooreg.ttf"));

                    //Hide all amenities
                    AmenitiesGroupAdapter.ShowHideAll(false);
                } else {

                    hideAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/chesterzooreg.ttf"));
                    showAllText.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/welnetor-bold.ttf"));

                    //Show all amenities
                    AmenitiesGroupAdapter.ShowHideAll(true);


                }
            }
        });

        // Runs after the listener is attached, so a setChecked change made during setup also
        // triggers the listener.
        OnShowSetup();
    }

    @Override
    public void trackScreenView() {
        // Reports the screen as an analytics event on the App tracker once per onCreate, so a
        // recreated activity sends it again.
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Amenities Screen")
                .build());
    }

    public void OnShowSetup() {


        AmenitiesSetup();

        // The hint appears 600 ms after setup with the slide_in_up animation. The Handler is
        // created on the UI thread, so the Runnable runs there and can touch views.
        final Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        final View slideHint = findViewById(R.id.slide_hint);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideHint.setVisibility(View.VISIBLE);
                slideHint.startAnimation(slideAnimation);
            }
        }, 600);

    }

    public void AmenitiesSetup() {

        try {
            // Expects the content's collection array to hold objects with a title and an inner
            // collection array. Each outer element becomes one group, with its inner array passed
            // as is.
            JSONArray amenityList = ContentManager.sharedInstance().getContentForKey("amenities").getJSONArray("collection");

            for (int i = 0; i < amenityList.length(); i++) {
                JSONObject groupObj = amenityList.getJSONObject(i);

                String title = groupObj.getString("title");
                JSONArray amenitiesArray = groupObj.getJSONArray("collection");

                AmenitiesGroupClass amenitygroup = new AmenitiesGroupClass(title, amenitiesArray);

                amenityGroups.add(amenitygroup);

            }

            // The adapter is set only when every group parsed; on a JSONException the trace is
            // printed and the list has no adapter. Groups are appended, so a second call would add
            // them again.
            amenitiesAdapter = new AmenitiesGroupAdapter(sInstance, R.layout.fragment_amenities_group, amenityGroups);

            amenitiesList.setAdapter(amenitiesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When every amenity is already selected, the switch is set to unchecked. If that changes
        // its state, the listener fires and calls ShowHideAll(true).
        if (AmenitiesManager.sharedInstance().areAllAmenitiesSelected()) {
            showAllSwitch.setChecked(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mAmenitiesReceiver,
                new IntentFilter("amenitySelectionChanged"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmenitiesReceiver);
    }
}
