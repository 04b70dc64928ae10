/*
 * Builds the home menu as a vertical list of option views inside one LinearLayout: section
 * headers, tickets, opening times beside a Facebook panel, map, animal collection, the next talk
 * of the day, talks and news, in a fixed order. onCreateView inflates the layout, converts two
 * spacings to pixels and runs setupMenus, and each option view is added first and then given a
 * bottom margin. While the fragment is resumed, a local broadcast receiver listens for news
 * updates and rebuilds the whole list from the content manager. Activity results are passed to a
 * Facebook callback manager shared with the Facebook option, and an analytics screen event is sent
 * once per fragment creation.
 */
package org.welnetor.companion.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOption2Split;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionAnimalCollection;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionAnimalTalks;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionBookTickets;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionFacebook;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionHeader;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionMap;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionOpeningTimes;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionsNews;
import org.welnetor.companion.fragments.MainMenuOptions.MenuOptionsNewsFeatured;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuFragment extends Fragment implements SendScreenAnalyticsInterface {

    /**
     * Container that every option view is added to; it is cleared and refilled when news changes.
     */
    private LinearLayout mLayout;
    /**
     * Pixel values converted from 10dp and 5dp; 10dp goes under most options and headers, 5dp
     * under each news item.
     */
    private int mSpacing10dp;
    private int mSpacing5dp;

    /**
     * A new instance is created in each onResume and unregistered in onPause, so it only fires
     * while the fragment is in the foreground.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Created once in onCreate, handed to the Facebook option and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.callbackManager = CallbackManager.Factory.create();

        // Runs in onCreate rather than onResume, so the event is sent once per fragment instance,
        // not on every return to the screen.
        this.trackScreenView();
    }

    @Override
    public void trackScreenView() {
        Tracker mTracker = App.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Home Screen")
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Highlights the matching navigation drawer entry each time this screen becomes visible.
        MasterActivity.getInstance().getNavigationDrawerFragment().selectItem(NavigationDrawerFragment.MENU_OPTIONS.TODAY_AT_CHESTER_ZOO.getValue());

        // The action string must match the sender's exactly or the rebuild never happens.
        IntentFilter filter = new IntentFilter("newsUpdatedNotification");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Builds the menu again, so the news entries are replaced, not appended.
                mLayout.removeAllViews();
                setupMenus();
            }
        };

        // Local broadcasts stay inside the app process; the application context is used so
        // registration does not depend on the activity.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the same instance created in the last onResume, so each resume and pause
        // pair balances and no old receiver keeps rebuilding mLayout.
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        mLayout = (LinearLayout) rootView.findViewById(R.id.mmMenuLayout);

        // Both must be set before setupMenus, which reads them.
        this.mSpacing10dp = UiUtils.dpToPixel(this.getActivity(), 10);
        this.mSpacing5dp = UiUtils.dpToPixel(this.getActivity(), 5);

        // Runs once per view creation; a recreated view has a fresh, empty layout to fill.
        this.setupMenus();

        return rootView;
    }

    private void setupMenus() {
        this.setupInChesterMenus();
    }

    /**
     * The call order here is the top-to-bottom order on screen.
     */
    private void setupInChesterMenus() {

        //header
        this.addHeader("WELCOME TO CHESTER ZOO");

        this.addBookTicketsMenuOption();
        this.addOpeningAndFacebookMenuOption();

        this.addMapMenuOption();

        //header
        this.addHeader("ANIMAL COLLECTION");

        this.addAnimalCollectionMenuOption();

        //header
        this.addHeader("WHAT'S ON");

        // May add nothing, in which case the talks option follows the header directly.
        this.addAnimalTalksNextMenuOption();
        this.addAnimalTalksMenuOption();

        this.addHeader("LATEST NEWS");
        this.addNewsMenuOptions();
    }

    private void addMapMenuOption() {
        MenuOptionMap mapMenuOption = new MenuOptionMap(this.getActivity(), null);
        mLayout.addView(mapMenuOption.getLayout());
        this.addBottomSpacingToElement(mapMenuOption.getLayout(), mSpacing10dp);
    }

    private void addOpeningAndFacebookMenuOption() {
        MenuOptionOpeningTimes openingTimesMenuOption = new MenuOptionOpeningTimes(this.getActivity(), null);

        MenuOptionFacebook facebookMenuOption = new MenuOptionFacebook(this, this.getActivity(), this.callbackManager, null);

        MenuOption2Split menuOption2Split = new MenuOption2Split(this.getActivity(), openingTimesMenuOption, facebookMenuOption );
        mLayout.addView(menuOption2Split.getLayout());
        this.addBottomSpacingToElement(menuOption2Split.getLayout(), mSpacing10dp);
    }

    private void addAnimalTalksMenuOption() {
        MenuOptionAnimalTalks animalTalksMenuOption = new MenuOptionAnimalTalks(this.getActivity(), null);
        mLayout.addView(animalTalksMenuOption.getLayout());
        this.addBottomSpacingToElement(animalTalksMenuOption.getLayout(), mSpacing10dp);
    }

    //shows the first of today's talks that starts later than the current time
    private void addAnimalTalksNextMenuOption() {

        try {
            ContentManager cm = ContentManager.sharedInstance();
            // Missing content returns with nothing added; the other sections are still built.
            JSONObject rootObj = cm.getContentForKey("timedevents");
            if (rootObj == null) {
                return;
            }

            // "EEE" gives the abbreviated English day name, the language the content is asked for
            // in, whatever the device's. "dayOfWeekName" uses that same short form, case ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
            String currentDay = sdf.format(new Date());

            JSONArray collection = rootObj.getJSONArray("collection");
            JSONObject todaysObj = null;

            // The first entry whose day matches wins and later duplicates are ignored; for example
            // "Mon" lowercased to "mon" matches an entry "MON".
            for (int i = 0; i < collection.length(); i++) {
                JSONObject obj = collection.getJSONObject(i);
                String dayOfWeekName = obj.getString("dayOfWeekName").toLowerCase();

                if ( dayOfWeekName.equals(currentDay.toLowerCase()) ) {
                    todaysObj = obj;
                    break;
                }
            }

            JSONArray animalTalksJson = new JSONArray();
            // With no entry for today the array stays empty and the loop below adds nothing.
            if (todaysObj != null) {
                animalTalksJson = todaysObj.getJSONArray("collection");
            }

            for (int i = 0; i < animalTalksJson.length(); i++) {
                JSONObject talkObj = animalTalksJson.getJSONObject(i);
                // The 'Z' is quoted, so it is matched as a literal letter and the timestamp is
                // read in the device's default time zone.
                SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                SimpleDateFormat toFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                Date date = fromFormat.parse(talkObj.getString("time"));
                // Reformatting to "hh:mm aa" drops the date and seconds, keeping only hour, minute
                // and AM/PM.
                String trimmedTalkTime = toFormat.format(date);

                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                Date currentTime = Calendar.getInstance().getTime();
                String stringRepOfCurrentTime = timeFormat.format(currentTime);

                // Both strings parse back onto the same base day, so after() compares time of day
                // only, to the minute. Example: talk 02:30 PM against now 11:15 AM is after, so it
                // is shown; a talk at 11:15 AM equals now and is skipped.
                Date talkDate = timeFormat.parse(trimmedTalkTime);
                Date currentDate = timeFormat.parse(stringRepOfCurrentTime);

                if ( talkDate.after(currentDate) ) {
                    MenuOptionAnimalTalks animalTalksMenuOption = new MenuOptionAnimalTalks(this.getActivity(), talkObj);
                    mLayout.addView(animalTalksMenuOption.getLayout());
                    this.addBottomSpacingToElement(animalTalksMenuOption.getLayout(), mSpacing10dp);
                    // Stops at the first later talk in array order, so at most one entry is added,
                    // and it is the soonest only if the array is in time order.
                    break;
                }
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    private void addAnimalCollectionMenuOption() {
        MenuOptionAnimalCollection collectionMenu = new MenuOptionAnimalCollection(this.getActivity(), null);

        mLayout.addView(collectionMenu.getLayout());
        this.addBottomSpacingToElement(collectionMenu.getLayout(), mSpacing10dp);
    }

    private void addNewsMenuOptions() {
        try {
            ContentManager cm = ContentManager.sharedInstance();
            JSONObject rootObj = cm.getContentForKey("news");

            //try to loop through the news stories
            JSONArray collection = new JSONArray();
            // Without news content the collection stays empty and only the header appears.
            if ( rootObj != null ) {
                collection = rootObj.getJSONArray("collection");
            }

            //the first story is featured, the rest are listed normally
            for (int i = 0; i < collection.length(); i++) {
                // Example: three stories give one featured view followed by two plain ones, each
                // followed by 5dp.
                if ( i == 0 ) {
                    //featured
                    MenuOptionsNewsFeatured newsMenu = new MenuOptionsNewsFeatured(this.getActivity(), collection.getJSONObject(i));
                    mLayout.addView(newsMenu.getLayout());
                    this.addBottomSpacingToElement(newsMenu.getLayout(), mSpacing5dp);
                }
                else {
                    MenuOptionsNews newsMenu = new MenuOptionsNews(this.getActivity(), collection.getJSONObject(i));
                    mLayout.addView(newsMenu.getLayout());
                    this.addBottomSpacingToElement(newsMenu.getLayout(), mSpacing5dp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addBookTicketsMenuOption() {
        ContentManager contentManager = ContentManager.sharedInstance();
        // May be null and is passed on to the option unchanged.
        JSONObject ticketsJSON = contentManager.getContentForKey("tickets");

        MenuOptionBookTickets bookTicketsMenuOption = new MenuOptionBookTickets(this.getActivity(), ticketsJSON);
        mLayout.addView(bookTicketsMenuOption.getLayout());
        this.addBottomSpacingToElement(bookTicketsMenuOption.getLayout(), mSpacing10dp);
    }

    private void addHeader(String headerText) {
        MenuOptionHeader header = new MenuOptionHeader(this.getActivity(), headerText);
        mLayout.addView(header.getLayout());
        this.addBottomSpacingToElement(header.getLayout(), mSpacing10dp);
    }

    /**
     * Must be called after the view is added to the LinearLayout, since only then are its layout
     * params LinearLayout.LayoutParams. The parameter hides the field of the same name, so this
     * changes the passed view; left, top and right margins are reset to zero.
     */
    private void addBottomSpacingToElement(ViewGroup mLayout, int bottomSpacing) {
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        mParams.setMargins(0, 0, 0, bottomSpacing);
        mLayout.setLayoutParams(mParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the callback manager that the Facebook option was given
        // when it was built.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
