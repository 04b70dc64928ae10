/*
 * Draws a map made only of locally stored tiles, places attraction pins on it, and opens a detail
 * bottom sheet when a pin is tapped, while the camera goes to the device location, to a requested
 * attraction or to the tile centre. Each onResume calls beginLoadMap; the first call waits for
 * onMapReady, which asks for location permission, configures the map and starts PinLoader. The
 * PinsLoaded callback then builds markers and positions the camera. sPinItem and sPinMarkers are
 * parallel static lists matched by index, so a marker's position in sPinMarkers locates its pin
 * data. mGoogleMap and mProvider exist only after onMapReady, so camera and marker methods need
 * that setup to have run first.
 */
package org.welnetor.companion.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.AmenitiesActivity;
import org.welnetor.companion.activities.AnimalInfoActivity;
import org.welnetor.companion.activities.ExhibitActivity;
import org.welnetor.companion.adapters.MapWindowAdapter;
import org.welnetor.companion.apihandle.PinLoadCallback;
import org.welnetor.companion.apihandle.PinLoader;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.LocalMapTileProvider;
import org.welnetor.companion.services.MapPinClass;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONException;

/**
 * Receives map clicks, marker clicks and the pin-loaded callback itself, and reports its own
 * screen view to analytics.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, PinLoadCallback, SendScreenAnalyticsInterface {

    public LocalMapTileProvider mProvider;
    // Read by AutoFocusOnPinRunnable's thread while it waits.
    volatile boolean mPinsLoaded = false;
    /**
     * Holds the last zoom level applied by moveMapCamera, rounded to a whole number; the starting
     * 17 is replaced on the first camera move.
     */
    int mZoomLevel = 17;
    /**
     * The hosting activity, captured in onCreate and used as the Context for location services,
     * intents, fonts and dp conversion.
     */
    public Activity sContext;
    MapFragment mSelf;

    private static final int LOCATION_PERMISSIONS_CHECK_REQUEST_CODE = 1454;

    private GoogleMap mGoogleMap;
    /**
     * Static, so code outside any instance can check whether a map screen is between onResume and
     * onPause.
     */
    public static boolean mIsRunning;
    private View mView;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Pin data in the same order as sPinMarkers; entry i describes marker i, which indexOf lookups
     * rely on.
     */
    public static ArrayList<MapPinClass> sPinItem;
    public static ArrayList<Marker> sPinMarkers;
    private ImageView mAnimalImageView;
    private TextView mAnimalNameTextView;
    private TextView mTypeTextView;
    private TextView mLearnMoreTextView;

    /**
     * Set only when both fine and coarse location are already granted, or when the permission
     * callback reports a grant.
     */
    private Boolean mLocationPermissionGranted = false;
    private Location mLastKnownLocation = null;
    /**
     * Volatile because AutoFocusOnPinRunnable polls it from a background thread; it becomes true
     * only at the end of onMapReady.
     */
    private volatile boolean mMapHasBeenSetup;

    /**
     * Attraction id to focus on, taken from the "attractionId" argument or from the last tapped
     * pin; while non-null, camera moves to the user or the centre are skipped.
     */
    private String mSelectedAttraction = null;

    public Animation mFadeOutAnimation;
    public Animation mFadeInAnimation;
    public Animation mFastFadeOut;

    public ImageButton mAmenitiesButton;
    public ImageButton mNavButton;
    public ImageView mPinHighlightImageView;

    /**
     * Darkening polygon drawn behind a selected pin; at most one exists, and each selection or
     * deselection removes the old one first.
     */
    private Polygon mOverlayPolygon;

    private Marker mSelectedMarker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        sContext = getActivity();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(sContext);
        // Both pin lists are created anew for each fragment instance, so entries from an earlier
        // instance are dropped.
        sPinItem = new ArrayList<>();
        sPinMarkers = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        mView =  inflator.inflate(R.layout.activity_map, container, false);

        // Runs on every view creation, so returning to this screen sends a new analytics event.
        trackScreenView();

        mPinHighlightImageView = (ImageView) mView.findViewById(R.id.pinHighlight);
        mPinHighlightImageView.setVisibility(View.GONE);

        mAmenitiesButton = (ImageButton) mView.findViewById(R.id.amenitiesbtn);
        mAmenitiesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presentAmenitiesPanel();
            }
        });

        mNavButton = (ImageButton) mView.findViewById(R.id.navCenter);
        mNavButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                findUserLocationAndPositionMapCamera();
            }
        });

        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        mFastFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out);

        mAnimalImageView =  mView.findViewById(R.id.AnimalImage);
        mTypeTextView =  mView.findViewById(R.id.AnimalType);
        mAnimalNameTextView =  mView.findViewById(R.id.AnimalText);
        mLearnMoreTextView =  mView.findViewById(R.id.LearnMore);

        // The attraction id is only stored here; the camera moves to it after pins load, through
        // findUserLocationAndPositionMapCamera.
        if (getArguments() != null)
        {
            mSelectedAttraction = getArguments().getString("attractionId");
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the first time it sets up the map, later times it only reloads the
        // pins.
        beginLoadMap();
        mIsRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSelectedAttraction = null;
        // Empties the shared amenity list held by AmenitiesManager once this screen is destroyed.
        AmenitiesManager.sharedInstance().removeAllAmenities();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reset first so a result for any other request code leaves permission marked as not
        // granted.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case LOCATION_PERMISSIONS_CHECK_REQUEST_CODE: {
                // Only the first entry is checked; it corresponds to ACCESS_FINE_LOCATION, the
                // first permission in the request array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
            }
        }

        // If the map was already set up when the permission dialog was answered, reposition now so
        // a newly granted location can be used.
        if(mMapHasBeenSetup){
            findUserLocationAndPositionMapCamera();
        }
    }

    @Override
    public boolean interceptBack() {
        // Back clears the selection the same way a map tap does: all markers return to full
        // opacity and the overlay is removed.
        mSelectedMarker = null;
        mSelectedAttraction = null;
        for (Marker marker : sPinMarkers) {
            marker.setAlpha(1.0f);
        }

        if(mOverlayPolygon != null){
            mOverlayPolygon.remove();
            mOverlayPolygon = null;
        }

        // The detail sheet belongs to the activity layout, not this fragment's view; when it is
        // open, back only closes it and returns true so the press goes no further.
        if(getActivity().findViewById(R.id.more_animal_details).getVisibility() == View.VISIBLE){
            hideMoreInfo();
            return true;
        }
        return super.interceptBack();
    }

    @Override
    public void PinsLoaded() {
        // Markers are created from sPinItem before the camera step, because that step can start a
        // focus thread that waits for mPinsLoaded, which loadMapPins sets.
        loadMapPins();
        findUserLocationAndPositionMapCamera();
    }

    @Override
    public void trackScreenView() {
        // Builds a Google Analytics event with category "Screen", action "view" and label "Map
        // Screen" and sends it through the app-wide tracker.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("Screen");
        builder.setAction("view");
        builder.setLabel("Map Screen");
        App.getTracker().send(builder.build());
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        mSelectedMarker = null;
        for (Marker marker : sPinMarkers) {
            marker.setAlpha(1.0f);
        }

        if(mOverlayPolygon != null){
            mOverlayPolygon.remove();
            mOverlayPolygon = null;
        }

        // The sheet is hidden only when an attraction was selected, so tapping an empty map with
        // nothing selected changes no views.
        if(mSelectedAttraction != null){
            mSelectedAttraction = null;
            hideMoreInfo();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker)
    {
        mSelectedMarker = marker;
        // Every marker is dimmed to half opacity and the tapped one is then restored to full, so
        // the selection stands out.
        for (Marker pinMarker : sPinMarkers) {
            pinMarker.setAlpha(0.5f);
        }
        marker.setAlpha(1.0f);

        if(mOverlayPolygon != null){
            mOverlayPolygon.remove();
            mOverlayPolygon = null;
        }

        // The polygon traces the provider's extended corners in order, and repeating the top-left
        // corner closes the ring.
        PolygonOptions polygonOptions = new PolygonOptions();
        mProvider.getBounds();
        polygonOptions.add(mProvider.getExtendedTopLeft());
        polygonOptions.add(mProvider.getExtendedTopRight());
        polygonOptions.add(mProvider.getExtendedBottomRight());
        polygonOptions.add(mProvider.getExtendedBottomLeft());
        polygonOptions.add(mProvider.getExtendedTopLeft());
        // Alpha 80 of 255 gives black at roughly 31 percent opacity over the map.
        polygonOptions.fillColor(Color.argb(80, 0, 0, 0));

        polygonOptions.zIndex(20.0f);
        this.mOverlayPolygon = mGoogleMap.addPolygon(polygonOptions);

        marker.showInfoWindow();
        // Looks up the tapped marker's index in sPinMarkers and reads the pin at the same index in
        // sPinItem.
        mSelectedAttraction = sPinItem.get(sPinMarkers.indexOf(marker)).mAttractionId;

        showDetailPanel(marker);
        // Pans to the marker in 200 ms without changing zoom; the callback does nothing on finish
        // or cancel.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 200, new GoogleMap.CancelableCallback()
        {

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onFinish()
            {

            }
        });
        // Returning true tells the map the click was handled, so its default centring and
        // info-window behaviour does not run.
        return true;
    }

    /**
     * Opens the amenities screen sliding up from the bottom while the current screen stays still.
     */
    private void presentAmenitiesPanel(){
        Intent detailIntent  = new Intent(sContext, AmenitiesActivity.class);
        getActivity().startActivity(detailIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
    }

    ///////////////////////////////////////////////////////////
    //  Location and Map Init
    ///////////////////////////////////////////////////////////




    private void getLocationPermission() {
         /*
        * Request location permission, so that we can get the location of the
        * device. The result of the permission request is handled by a callback,
        * onRequestPermissionsResult.
        */
        if (ActivityCompat.checkSelfPermission(sContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(sContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // Both permissions already held, so no dialog is shown and location can be used at
            // once.
            mLocationPermissionGranted = true;
        } else {
            // Asks for both permissions together; the answer arrives in onRequestPermissionsResult
            // with this request code.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSIONS_CHECK_REQUEST_CODE);
        }
    }

    private void beginLoadMap() {

        // After the first setup only the pins are rebuilt, and the map keeps its tiles, listeners
        // and camera.
        if(mMapHasBeenSetup){
            addMapMarkers();
            return;
        }


        // Reuses a map fragment already attached under the child fragment manager, and adds a new
        // one only when none is found.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.zooMapView);

        if(mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.zooMapView, mapFragment).commit();
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mGoogleMap = googleMap;
                // The permission check runs before setup, but a dialog answer comes back later
                // through onRequestPermissionsResult.
                getLocationPermission();
                setupMapView();
                addMapMarkers();

                // Set last, after markers start loading, so the focus thread cannot continue
                // before the map has its listeners and provider.
                mMapHasBeenSetup = true;
            }
        });
    }

    /**
     * Public entry point to rebuild pins; before setup it starts the full map load, afterwards it
     * only reloads markers.
     */
    public void reloadMarkers(){
        beginLoadMap();
    }


    private void addMapMarkers(){
        // Cleared first so a focus thread started during the reload waits for the new markers
        // instead of using the removed ones.
        mPinsLoaded = false;
        mSelectedMarker = null;
        for (Marker marker : sPinMarkers) {
            marker.remove();
        }
        sPinMarkers.clear();
        sPinItem.clear();
        // Loading runs asynchronously with this fragment as the callback; markers appear only when
        // PinsLoaded runs.
        new PinLoader(this).execute();
    }

    private void setupMapView(){
        // MAP_TYPE_NONE hides the base map so only the tile overlay from LocalMapTileProvider,
        // read from the app's assets, is drawn.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        mGoogleMap.clear();

        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

        mProvider = new LocalMapTileProvider(getResources().getAssets());

        mGoogleMap.setInfoWindowAdapter(new MapWindowAdapter(sContext));
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        // Zoom limits and the area the camera target may reach both come from the tile provider,
        // keeping the view over tiles that exist.
        mGoogleMap.setMaxZoomPreference(mProvider.getMaximumZoom());
        mGoogleMap.setMinZoomPreference(mProvider.getMinimumZoom());
        mGoogleMap.setLatLngBoundsForCameraTarget(mProvider.getBounds());

        TileOverlayOptions opts = new TileOverlayOptions();
        opts.tileProvider(mProvider);
        mGoogleMap.addTileOverlay(opts.tileProvider(mProvider));

        moveMapCamera(mProvider.getCentrePoint(), false);
    }

    private void findUserLocationAndPositionMapCamera() {

        // The recentre button and my-location layer stay hidden until a location fix inside the
        // fixed box is found.
        mNavButton.setVisibility(View.GONE);
        mGoogleMap.setMyLocationEnabled(false);
        mLastKnownLocation = null;

        // A pending attraction wins over the centre; the focus runs on a separate thread because
        // it must wait for pins and map setup.
        if (mSelectedAttraction != null)
        {
            AutoFocusOnPinRunnable autoFocus = new AutoFocusOnPinRunnable(mSelectedAttraction);
            new Thread(autoFocus).start();

        } else {
            moveMapCamera(mProvider.getCentrePoint(), false);
        }

        // Without permission the method stops after the centre or attraction move above.
        if(mLocationPermissionGranted == false)
        {
            return;
        }

        Task locationResult = mFusedLocationProviderClient.getLastLocation();

        try {
            locationResult.addOnCompleteListener(sContext, new OnCompleteListener()
            {
                @Override
                public void onComplete(@NonNull Task task)
                {

                    if (task.isSuccessful())
                    {
                        // Set the map's camera position to the current location of the device.
                        mLastKnownLocation = (Location) task.getResult();

                        // The fix may be null, which userIsInZoo reports as outside the box, so
                        // the camera falls back to the centre.
                        boolean userIsInGarden = userIsInZoo(mLastKnownLocation);
                        if (userIsInGarden)
                        {
                            mNavButton.setVisibility(View.VISIBLE);
                            mGoogleMap.setMyLocationEnabled(true);
                            // The user's position is shown animated only when no attraction is
                            // selected, so the attraction focus is not overridden.
                            if(mSelectedAttraction == null) moveMapCamera(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()), true);

                        } else
                        {
                            if(mSelectedAttraction == null) moveMapCamera(mProvider.getCentrePoint(), false);
                        }
                    }

                }
            });
        } catch (SecurityException e)
        {
            Log.e("CHESTER_ZOO", e.getLocalizedMessage());
        }
    }

    /**
     * Returns true only when the location lies inside a fixed latitude/longitude rectangle with
     * inclusive edges, and false for null.
     */
    private boolean userIsInZoo(Location lastKnownLocation)
    {
        if( lastKnownLocation == null) return false;

        // Worked example: latitude 53.225 and longitude -2.88 pass all four tests, but longitude
        // -2.87 fails because it is greater than the eastern bound -2.87286026.
        return (lastKnownLocation.getLatitude() >= 53.21864007 &&
                lastKnownLocation.getLatitude() <= 53.23269862 &&
                lastKnownLocation.getLongitude() <= -2.87286026 &&
                lastKnownLocation.getLongitude() >= -2.88941336 );
    }


    /**
     * Uses one level above the provider's minimum zoom; for example a minimum of 15.4 gives 16.4,
     * which the overload rounds to 16.
     */
    public void moveMapCamera(LatLng target, boolean animated){
        moveMapCamera(target, mProvider.getMinimumZoom() + 1, animated);
    }

    /**
     * Each move keeps bearing 180, so the camera always faces south, since setupMapView disables
     * the rotate gesture.
     */
    private void moveMapCamera(LatLng target, float zoomLevel, boolean animated){
        mZoomLevel = Math.round(zoomLevel);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(target.latitude, target.longitude))
                .bearing(180.0f)
                .zoom(mZoomLevel)
                .build();

        // Animated moves glide there; otherwise the camera jumps at once, as on first setup.
        if(animated){
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Runs on the UI thread from PinsLoaded; each marker is appended in the same order as its pin,
     * keeping both lists index-aligned.
     */
    private void loadMapPins()
    {
        for (MapPinClass mapPin : sPinItem)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            // Coordinates arrive as strings and are parsed to float before building the LatLng.
            markerOptions.position(new LatLng(Float.parseFloat(mapPin.mLat), Float.parseFloat(mapPin.mLng)));
            // Markers start hidden; animateMarker makes one visible only after its icon has
            // loaded, so a failed image leaves that marker hidden.
            markerOptions.visible(false);
            Marker marker = mGoogleMap.addMarker(markerOptions);
            LoadPinImageAsync pinImageAsync = new LoadPinImageAsync(getActivity());

            // Amenity pins get a 45 by 45 dp square icon, other pins 48 by 60 dp.
            if(mapPin.mId.equals("AMENITY")){
                pinImageAsync.mWidth = UiUtils.dpToPixel(sContext, 45);
                pinImageAsync.mHeight = UiUtils.dpToPixel(sContext, 45);
            } else {
                pinImageAsync.mWidth = UiUtils.dpToPixel(sContext, 48);
                pinImageAsync.mHeight = UiUtils.dpToPixel(sContext, 60);
            }
            // Uses the downloaded pin image when the file exists, otherwise the bundled map_pin
            // drawable.
            String resourcePath = ContentManager.sBaseContentFolder + mapPin.mPin;
            if(new File(resourcePath).exists()){
                pinImageAsync.mFilePath = resourcePath;
            } else{
                pinImageAsync.mDrawableResId = R.drawable.map_pin;
            }

            pinImageAsync.mMarker = marker;
            pinImageAsync.execute();
            sPinMarkers.add(marker);
        }

        // Set while icon loads may still be running, because the focus thread needs the markers
        // and not their images.
        mPinsLoaded = true;
    }


    ///////////////////////////////////////////////////////////
    //  Bottom Sheet - Animal detail
    ///////////////////////////////////////////////////////////


    private void showDetailPanel(Marker marker){

        // The sheet slides up, and the amenities button is hidden while the sheet is shown.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        View detailView = getActivity().findViewById(R.id.more_animal_details);
        detailView.setVisibility(View.VISIBLE);
        detailView.startAnimation(slideUpAnimation);
        mAmenitiesButton.setVisibility(View.GONE);


        // Takes the pin at the same index as the marker; the click listener below keeps this pin,
        // and a later tap replaces the listener.
        final MapPinClass pin = sPinItem.get(sPinMarkers.indexOf(marker));

        Button detailBtn = mView.findViewById(R.id.bottombtn);
        detailBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                String type = pin.mId;

                // Exhibits and islands open ExhibitActivity and animals open AnimalInfoActivity,
                // both given the pin JSON as text plus its type; other types such as amenities
                // open nothing.
                if (type.equals("EXHIBIT")||type.equals("ISLAND"))
                {
                    Intent AnimalInfo = new Intent(sContext, ExhibitActivity.class);
                    AnimalInfo.putExtra("Info", pin.mInfo.toString());
                    AnimalInfo.putExtra("Type",pin.mId);
                    getActivity().startActivity(AnimalInfo);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
                } else if (type.equals("ANIMAL")){
                    Intent AnimalInfo = new Intent(sContext, AnimalInfoActivity.class);
                    AnimalInfo.putExtra("Info", pin.mInfo.toString());
                    AnimalInfo.putExtra("Type",pin.mId);
                    getActivity().startActivity(AnimalInfo);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
                }
            }
        });

        String animalName = "";
        File animalImage = null;

        try
        {
            // Animal pins keep their display name under "name", all others under "title"; if the
            // JSON lacks a key, the name stays empty.
            if(pin.mId.equals("ANIMAL"))
            {
                animalName = pin.mInfo.getString("name");
            } else{
                animalName = pin.mInfo.getString("title");
            }

            animalImage = new File(ContentManager.sBaseContentFolder, pin.mInfo.getString("thumbnailImage"));

        } catch (JSONException err) {
            // TODO: Could not extract data from JSON, do something about this!
            err.printStackTrace();
        }

        Typeface font = Typeface.createFromAsset(sContext.getAssets(), "fonts/welnetor-bold.ttf");
        mAnimalNameTextView.setTypeface(font);

        mAnimalNameTextView.setText(animalName);
        Picasso.get().load(animalImage).resize(130, 100).into(mAnimalImageView);
        mTypeTextView.setText(pin.mId);

        mTypeTextView.setTextColor(Color.argb(255, 170, 160, 150));
        mAnimalNameTextView.setTextColor(Color.argb(255, 0, 112, 74));
        mLearnMoreTextView.setText("Learn More");
        mLearnMoreTextView.setTextColor(Color.argb(255, 244, 119, 53));

        // INVISIBLE rather than GONE keeps the sheet layout unchanged for amenities while hiding
        // the label.
        if(pin.mId.equals("AMENITY"))
        {
            mLearnMoreTextView.setVisibility(View.INVISIBLE);
        } else{
            mLearnMoreTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called before pins exist: the id is stored, and findUserLocationAndPositionMapCamera
     * uses it after PinsLoaded.
     */
    public void centerMapOnAttraction(String attractionId){
        mSelectedAttraction = attractionId;

        // A focus thread is started only when pins are already built, so the pin lookup runs
        // against current markers.
        if( mPinsLoaded == true) {
            AutoFocusOnPinRunnable autoFocus = new AutoFocusOnPinRunnable(mSelectedAttraction);
            new Thread(autoFocus).start();
        }
    }


    /**
     * Finds the pin whose JSON "id" matches ignoring case, selects it as a tap would, then zooms
     * back to the default level.
     */
    private void moveToPin(String id){
        Marker marker;
        int pinId = 0;
        for(int i = 0; i < sPinItem.size(); i++){
            try {
                String thisId = sPinItem.get(i).mInfo.getString("id");

                // Pins whose JSON lacks "id" throw, are logged, and the search goes on with the
                // next pin.
                if(thisId.toLowerCase().equals(id.toLowerCase())){
                    pinId = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        marker = sPinMarkers.get(pinId);
        // Calling the tap handler reuses its dimming, overlay, sheet and info-window steps for a
        // programmatic selection.
        onMarkerClick(marker);
        // Runs after the tap handler's own 200 ms pan, so it also resets zoom to one above the
        // minimum.
        moveMapCamera(marker.getPosition(), true);
    }


    /**
     * Reverse of showDetailPanel: the sheet is hidden and the amenities button fades back in.
     */
    private void hideMoreInfo(){
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        View detailView = getActivity().findViewById(R.id.more_animal_details);
        detailView.setVisibility(View.GONE);
        detailView.startAnimation(slideUpAnimation);
        mAmenitiesButton.setVisibility(View.VISIBLE);
        mAmenitiesButton.startAnimation(mFadeInAnimation);
    }




    /**
     * Loads one marker's icon off the UI thread with Picasso at the configured size, then fades
     * the marker in on the UI thread.
     */
    public class LoadPinImageAsync extends AsyncTask<Bitmap, Bitmap, Bitmap>{

        int mDrawableResId;
        String mFilePath;
        Marker mMarker;
        int mWidth;
        int mHeight;

        public LoadPinImageAsync(Context context)
        {
            super();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return loadBitmap(bitmaps);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyIcon(bitmap);
        }

        protected Bitmap loadBitmap(Bitmap... bitmaps) {
            Bitmap newBitmap = null;

            // A positive resource id selects the bundled drawable; otherwise mFilePath is read, so
            // exactly one of the two should be set.
            if(mDrawableResId > 0){
                try {
                    newBitmap = Picasso.get().load(mDrawableResId).resize(mWidth,mHeight).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            } else {
                try {
                    File file = new File(mFilePath);
                    newBitmap = Picasso.get().load(file).resize(mWidth,mHeight).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return newBitmap;
        }

        /**
         * Null means loading failed; the marker then keeps its default icon and stays hidden.
         */
        protected void applyIcon(Bitmap result) {
            super.onPostExecute(result);
            if(result != null)
            {
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                mMarker.setAlpha(0.0f);
                // When another marker is selected, a newly loaded icon fades only to 0.4 so it
                // matches the dimmed pins; otherwise it reaches full opacity.
                if (mSelectedMarker != null && !mSelectedMarker.getPosition().equals(mMarker.getPosition()))
                {
                    animateMarker(mMarker, true, 0.4f);
                } else{
                    animateMarker(mMarker, true, 1.0f);
                }
            }
        }
    }

    /**
     * Fades a marker's alpha over 200 ms between 0 and the given value, making it visible when a
     * show starts and hiding it when a hide ends.
     */
    public static void animateMarker(final Marker marker, final boolean show, float alpha) {

        // Nothing to animate when the marker is already fully shown or already hidden
        if ((marker.getAlpha() == 1.0f) == show) {
            return;
        }

        ObjectAnimator fadeAnim;
        if (show) {
            fadeAnim = ObjectAnimator.ofFloat(marker, "alpha", 0.0f, alpha);
        } else {
            fadeAnim = ObjectAnimator.ofFloat(marker, "alpha", alpha, 0.0f);
        }

        fadeAnim.setDuration(200);

        // Visibility is changed at the start of a show and the end of a hide, so the fade is seen
        // in both directions.
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    marker.setVisible(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    marker.setVisible(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnim.start();
    };


    /**
     * Waits off the UI thread until pins and map are ready, then selects the given attraction on
     * the UI thread.
     */
    public class AutoFocusOnPinRunnable implements Runnable {

        String mAttractionId;

        AutoFocusOnPinRunnable(String attractionId){
            mAttractionId = attractionId;
        }

        @Override
        public void run() {
            // Wait until both the map and its pins are ready
            while (mPinsLoaded == false || mMapHasBeenSetup == false){

            }

            // Map and view calls must run on the UI thread, so the selection is posted back to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moveToPin(mAttractionId);
                }
            });

        }
    }
}
