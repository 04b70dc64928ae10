/*
 * Shows an animal's profile built from a JSON string in the "Info" intent extra, filling text and
 * image views only when the "Type" extra is "ANIMAL". onCreate binds the views and sets their
 * fonts. It loads local media files with Picasso, or a placeholder when a file is absent. It then
 * walks the "facts" array, sending each fact to the views for its type. The scroll view calls back
 * into onScrollChanged, which slides a collection bar in or out and hides the cover image once,
 * using the conservationAnimated flag. Tapping the bar asks AnimalManager to collect the animal
 * and, on success, returns to the root of NavigationStackManager's stack.
 */
package org.welnetor.companion.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.Managers.ObservableScrollView;
import org.welnetor.companion.Managers.ScrollViewListener;
import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detailed profile of an animal and lets the user add it to their collection.
 */
public class AnimalInfoActivity extends ManagedActionBarActivity implements ScrollViewListener, SendScreenAnalyticsInterface {

    TextView animalName;
    TextView heightValueLarge;
    TextView weightValueLarge;
    TextView heightUnit;
    TextView weightUnit;
    TextView locationLarge;
    TextView factLarge1, factLarge2;
    TextView conservationLarge;
    TextView specialLarge;
    TextView websiteLarge;
    TextView heightLabelSmall;
    TextView weightLabelSmall;
    TextView locationLabelSmall;
    TextView factLabelSmall;
    TextView conservationLabelSmall;
    TextView specialLabelSmall;
    TextView websiteLabelSmall;

    ImageView countryImage;
    ImageView coverImage;
    ImageView arrowImage;
    ImageView badgeImage, profileImage;
    ObservableScrollView scrollView;

    /**
     * Screen size less a 50 px margin, worked out once in onCreate; only imageHeight sizes a view
     * in this class.
     */
    int imageHeight = 0, imageWidth = 0;

    /**
     * Set the first time the cover image is slid away; nothing in this class clears it, so the
     * cover animation runs at most once per activity instance.
     */
    boolean conservationAnimated;

    /**
     * Kept from onCreate; activity points at this instance and is used for the first font load.
     */
    Bundle savedState;
    AnimalInfoActivity activity;

    /**
     * Shows or hides the collection bar depending on the scroll position and
     * slides the cover image away once the user has scrolled far enough.
     *
     * @param scrollView the scroll view that was scrolled
     * @param x          the new horizontal scroll position
     * @param y          the new vertical scroll position
     * @param oldx       the previous horizontal scroll position
     * @param oldy       the previous vertical scroll position
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // The checks below compare the bar's current visibility, so a slide animation runs only
        // when the state actually changes, not on every scroll event.
        View v = findViewById(R.id.collectionLayoutContainer);

        // Scroll offsets are in pixels: at y = 360 the bar is shown for an animal profile, at y =
        // 340 it is hidden again, so 350 is the single switch point.
        if (y >= 350) {
            // Only animal profiles ever show the bar; the hide branch below has no type check.
            if (getIntent().getStringExtra("Type").equals("ANIMAL")) {
                if (v.getVisibility() == View.GONE) {
                    Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
                    // Made visible before the animation starts so the slide-in is actually drawn.
                    v.setVisibility(View.VISIBLE);
                    v.startAnimation(slide);
                }
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
                // The slide-out is started and the view is marked GONE at once, so a further
                // scroll below 350 finds it gone and does not restart the animation.
                v.startAnimation(anim);
                v.setVisibility(View.GONE);
            }
        }

        // At 500 px the cover image slides away; because the flag stays set, scrolling back up
        // does not bring the cover back.
        if (y >= 500) {
            if (!conservationAnimated) {
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_conservation);
                coverImage.startAnimation(myAnim);
                coverImage.setVisibility(View.GONE);
                conservationAnimated = true;
            }
        }
    }

    /**
     * Builds the animal profile from the JSON passed in the "Info" intent extra.
     *
     * @param savedInstanceState the saved instance state
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_info);

        // Reported before any view is touched, so the screen view is recorded even if the JSON
        // below fails to parse.
        trackScreenView();

        savedState = savedInstanceState;
        activity = this;

        heightValueLarge = (TextView) findViewById(R.id.heightTextLarge);
        weightValueLarge = (TextView) findViewById(R.id.weightsizelarge);
        locationLarge = (TextView) findViewById(R.id.locationtextlarge);
        factLarge1 = (TextView) findViewById(R.id.facttextlarge1);
        factLarge2 = (TextView) findViewById(R.id.facttextlarge2);
        conservationLarge = (TextView) findViewById(R.id.conservationtextlarge);
        specialLarge = (TextView) findViewById(R.id.dyktextlarge);
        websiteLarge = (TextView) findViewById(R.id.websitetextlarge);
        heightLabelSmall = (TextView) findViewById(R.id.heighttextsmall);
        weightLabelSmall = (TextView) findViewById(R.id.weightsizesmall);
        locationLabelSmall = (TextView) findViewById(R.id.locationtextsmall);
        factLabelSmall = (TextView) findViewById(R.id.facttextsmall);
        conservationLabelSmall = (TextView) findViewById(R.id.conservationtextsmall);
        specialLabelSmall = (TextView) findViewById(R.id.dyktextsmall);
        websiteLabelSmall = (TextView) findViewById(R.id.websitetextsmall);
        heightUnit = (TextView) findViewById(R.id.heightTextValue);
        weightUnit = (TextView) findViewById(R.id.weightsizevalue);

        animalName = (TextView) findViewById(R.id.animalname);
        TextView collectionTextView = (TextView) findViewById(R.id.animalCollectionTextView);

        // This Typeface is applied only to the name; each later line loads the same asset font
        // again into a separate Typeface object.
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/welnetor-bold.ttf");

        animalName.setTypeface(bold);

        heightUnit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        weightUnit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        heightValueLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        weightValueLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        locationLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        factLarge1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        factLarge2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        conservationLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        specialLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));
        websiteLarge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));

        collectionTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf"));

        countryImage = (ImageView) findViewById(R.id.countryimage);
        coverImage = (ImageView) findViewById(R.id.imagecover);

        arrowImage = (ImageView) findViewById(R.id.arrowanim);

        // The arrow's background must be an AnimationDrawable from the layout or this cast fails;
        // setVisible(true, true) restarts it from its first frame before start() runs it.
        AnimationDrawable frameAnimation = (AnimationDrawable) arrowImage.getBackground();
        frameAnimation.setVisible(true, true);
        frameAnimation.start();

        badgeImage = (ImageView) findViewById(R.id.addbadge);

        scrollView = (ObservableScrollView) findViewById(R.id.scroller);
        // Registers this activity so that every scroll reaches onScrollChanged.
        scrollView.setScrollViewListener(this);

        // On a parse failure the error is only printed and info stays null.
        JSONObject info = null;
        try {
            info = new JSONObject(getIntent().getStringExtra("Info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The profile image gets the screen height less 50 px, e.g. 1870 px on a 1920 px tall
        // display, so it nearly fills the first screen.
        imageHeight = size.y - 50;
        imageWidth = size.x - 50;

        profileImage = (ImageView) findViewById(R.id.profileimage);
        profileImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight));

        // Everything below, including the close button, is wired only for the "ANIMAL" type; other
        // types keep the layout's defaults.
        if (getIntent().getStringExtra("Type").equals("ANIMAL")) {

            ImageButton closeButton = (ImageButton) findViewById(R.id.closebutton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops this activity off the navigation stack, then overrides the transition
                    // so it slides out upward while the screen beneath stays still.
                    NavigationStackManager.sharedInstance().popActivity();
                    overridePendingTransition(R.anim.dont_move, R.anim.slide_out_up);
                }
            });

            try {
                // Media names from the JSON are mapped to local file paths; a file that is not on
                // the device is replaced by a bundled placeholder rather than fetched.
                String profileImagePath = MediaHelpers.pathForMediaFile(info.getString("profileImage"));
                File profileImageFile = new File(profileImagePath);
                if (profileImageFile.exists()) {
                    Picasso.get().load(profileImageFile).into(profileImage);
                }
                else {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.animal_placeholder));
                }

                String badgeImagePath = MediaHelpers.pathForMediaFile(info.getString("badgeImage"));
                File badgeImageFile = new File(badgeImagePath);

                if (badgeImageFile.exists()) {
                    Picasso.get()
                            .load(badgeImageFile)
                            .into(badgeImage);
                }
                else {
                    badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.badge_placeholder));
                }

                RelativeLayout collectionLayout = (RelativeLayout) findViewById(R.id.collectionLayout);

                // Declared final because the click listener below captures it.
                final String animalId = info.getString("id");

                // An animal already in the collection gets no click listener, only the
                // confirmation text, so the bar cannot collect it twice from this screen.
                if (!AnimalManager.sharedInstance().isAnimalInCollection(animalId)) {
                    collectionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The return to the root happens only when collectAnimal reports
                            // success; on false the user stays here with nothing changed.
                            if (AnimalManager.sharedInstance().collectAnimal(animalId)) {
                                NavigationStackManager.sharedInstance().popToRootActivity();
                                overridePendingTransition(R.anim.dont_move, R.anim.slide_out_up);
                            }
                        }
                    });
                } else {
                    collectionTextView.setText("Added to your collection!");
                }


                // A missing "facts" array, or a fact without "type", throws out to the outer catch
                // and skips everything after it, including the website link and the name.
                JSONArray facts = info.getJSONArray("facts");
                for (int i = 0; i < facts.length(); i++) {
                    JSONObject fact = facts.getJSONObject(i);
                    Log.d("whats the json", fact.toString());

                    // Each fact is routed by this string; unknown types are ignored, and a later
                    // fact of the same type overwrites the views an earlier one filled. Each
                    // branch has its own try, so one malformed fact leaves the rest intact.
                    String type = fact.getString("type");

                    if (type.equals("Conservation")) {
                        // conservation
                        try {
                            // The large text shows the threat level while the small label shows
                            // the upper-cased title, matching the label style of every other
                            // branch.
                            conservationLarge.setText(fact.getString("threatlevel"));
                            conservationLabelSmall.setText(fact.getString("title").toUpperCase());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (type.equals("Special")) {
                        // did you know
                        try {
                            specialLabelSmall.setText(fact.getString("title").toUpperCase());
                            specialLarge.setText(fact.getString("text"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("Geographic")) {
                        // location
                        try {
                            locationLabelSmall.setText(fact.getString("title").toUpperCase());
                            locationLarge.setText(fact.getString("text"));

                            // The flag image follows the same rule as the profile image: local
                            // file if present, else the animal placeholder.
                            String flagImagePath = MediaHelpers.pathForMediaFile(fact.getString("image"));
                            File flagImageFile = new File(flagImagePath);

                            if (flagImageFile.exists()) {
                                Picasso.get().load(flagImageFile).into(countryImage);
                            }
                            else {
                                // image not found - load a placeholder
                                countryImage.setImageDrawable(getResources().getDrawable(R.drawable.animal_placeholder));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("Size")) {
                        // facts
                        try {
                            heightLabelSmall.setText(fact.getString("title").toUpperCase());
                            heightValueLarge.setText(fact.getString("value"));
                            heightUnit.setText(fact.getString("unit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("Threats")) {
                        // threats
                        try {
                            factLabelSmall.setText(fact.getString("title").toUpperCase());
                            // Only the first two entries of "threats" are shown, each after a
                            // bullet entity that Html.fromHtml turns into a bullet character; an
                            // empty array makes getString(0) throw, leaving the title set and both
                            // text views unchanged.
                            factLarge1.setText(Html.fromHtml("&#8226; " + fact.getJSONArray("threats").getString(0)));

                            // With exactly one threat the second view is hidden, so no empty
                            // bullet line remains.
                            if (fact.getJSONArray("threats").length() > 1) {
                                factLarge2.setText(Html.fromHtml("&#8226;" + fact.getJSONArray("threats").getString(1)));
                            } else {
                                factLarge2.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("Weight")) {
                        try {
                            weightLabelSmall.setText(fact.getString("title").toUpperCase());
                            weightValueLarge.setText(fact.getString("value"));
                            weightUnit.setText(fact.getString("unit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // link
                websiteLarge.setText("Visit our website for more facts");
                // Read outside the listener, so a missing key fails here during setup and also
                // skips the name below.
                final String websiteUrl = info.getString("websiteUrl");
                websiteLarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The relative websiteUrl is appended to the park site's fixed address and
                        // opened by whichever app handles ACTION_VIEW.
                        Uri uri = Uri.parse("http://www.wildlife-park.example" + websiteUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                });

                // name, falling back to the title when there is none
                if (!info.isNull("name")) {
                    // isNull is true both when "name" is absent and when it holds JSON null, so
                    // either case falls back to "title".
                    animalName.setText(info.getString("name").toUpperCase());
                } else {
                    animalName.setText(info.getString("title").toUpperCase());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detects the screen view.
     */
    @Override
    public void trackScreenView() {
        // Report the screen view as an event.
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Animal Profile Screen")
                .build());
    }
}
