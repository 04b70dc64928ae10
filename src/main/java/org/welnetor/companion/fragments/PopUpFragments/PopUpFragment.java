/*
 * Shows a popup whose text comes from a JSON "content" argument and lets the user share it to
 * Facebook, optionally with their own photo. Tapping outside the popup removes it with a slide-out
 * animation, and the back key first closes the share panel if it is open. The photo button opens
 * one chooser that offers a gallery picker and every camera app; onActivityResult turns the result
 * into a file path kept in mShareImagePath. The share button decodes that file, or falls back to
 * the avatar bitmap, and passes it to SocialManager. The fragment shares the static
 * CollectionFragment flags sPopupShownCanBeDismissed and sPopupShown with the collection screen.
 */
package org.welnetor.companion.fragments.PopUpFragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.Managers.SocialManager;
import org.welnetor.companion.R;
import org.welnetor.companion.fragments.BaseFragment;
import org.welnetor.companion.fragments.CollectionFragment;
import org.welnetor.companion.services.AnalyticsEventTracker;
import org.welnetor.companion.services.ResourceHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to true in onCreateView; the root view's click handler dismisses only while this is
     * true.
     */
    private boolean mDismissOnClickAway;
    /**
     * Parsed from the "content" argument in onCreate; stays null if that argument is missing or is
     * not valid JSON, and shareButtonClicked reads its "title" key.
     */
    private JSONObject mContent;
    /**
     * Set to this in onCreate; dismissPopUp uses it to find the activity's fragment manager and
     * the fragment to remove.
     */
    PopUpFragment activeFragment;
    /**
     * Rebuilt on each selectPhoto call with one output file per camera app, in the same order as
     * the camera intents; scanned in onActivityResult when the result carries no data intent.
     */
    private ArrayList<File> mCameraImageFiles;
    /**
     * Request code that onActivityResult matches to recognise the chooser result.
     */
    public static final int SELECT_PHOTO = 100;
    /**
     * Filesystem path of the chosen photo; null means no photo, which sets the photo button label
     * and skips decoding when sharing.
     */
    private String mShareImagePath;
    private ImageView mAvatarImageView;
    private TextView mHeaderTextView;
    private TextView mInformationTextView;
    private Button mActionButton;
    private Button mShareButton;
    private Button mPhotoButton;
    private RelativeLayout mContentView;
    private RelativeLayout mShareView;
    private ImageView mBorderTop;
    /**
     * Created on first failure and reused, so repeated failures update one toast rather than
     * stacking new ones.
     */
    private Toast mErrorToast;
    /**
     * When true, onDestroy clears CollectionFragment.sPopupShown and asks the collection screen to
     * show any queued popups.
     */
    private boolean mShouldAttemptToShowNext = false;

    public void triggerAutoShowNext(){
        mShouldAttemptToShowNext = true;
    }


    public JSONObject getContent()
    {
        return mContent;
    }

    public Button getActionButton(){
        return mActionButton;
    }

    public Button getShareButton(){
        return mShareButton;
    }

    public TextView getInformationTextView(){
        return mInformationTextView;
    }

    public TextView getHeaderTextView(){
        return mHeaderTextView;
    }

    public ImageView getAvatarImageView(){
        return mAvatarImageView;
    }

    /**
     * Created in onCreate and given every activity result, so the Facebook share dialog started by
     * shareGraphContent can report back to share_dialog_callback.
     */
    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCallbackManager = CallbackManager.Factory.create();

        // The key is this fragment's toString(); dismissPopUp unregisters with the same call, so
        // both must produce the same string.
        NavigationStackManager.sharedInstance().registerFragmentForKey(this,
                this.toString());

        try {
            // The content is parsed only when the argument exists; a parse error is printed and
            // mContent stays null.
            if(getArguments() != null && getArguments().getString("content") != null) {
                mContent = new JSONObject(getArguments().getString("content"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        activeFragment = this;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restores the flag that selectPhoto clears before the chooser opens, so returning from
        // the chooser makes the popup dismissable again.
        CollectionFragment.sPopupShownCanBeDismissed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CollectionFragment.sPopupShownCanBeDismissed = true;

        // The font is loaded from the app assets and applied to the header and the buttons below.
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf");

        View mainView = inflater.inflate(R.layout.fragement_pop_up, container, false);

        RelativeLayout rootView = (RelativeLayout)mainView.findViewById(R.id.achievement_popup_root);

        mAvatarImageView = (ImageView)mainView.findViewById(R.id.apuIconImage);

        mHeaderTextView = (TextView)mainView.findViewById(R.id.apuTextView);
        mInformationTextView = (TextView)mainView.findViewById(R.id.informationText);
        mActionButton = (Button)mainView.findViewById(R.id.apuButton);
        mShareButton = (Button)mainView.findViewById(R.id.apuShareButton);
        mPhotoButton = (Button)mainView.findViewById(R.id.apuPhotoButton);
        mBorderTop = (ImageView)mainView.findViewById(R.id.borderTop);

        mHeaderTextView.setTypeface(regularTypeface);
        mHeaderTextView.setTextColor(getResources().getColor(R.color.cz_green));

        mActionButton.setTypeface(regularTypeface);
        mShareButton.setTypeface(regularTypeface);
        mPhotoButton.setTypeface(regularTypeface);
        mActionButton.setTypeface(regularTypeface);

        mPhotoButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);

        mContentView = (RelativeLayout)mainView.findViewById(R.id.apuMainView);
        mShareView = (RelativeLayout)mainView.findViewById(R.id.apuShareView);

        mDismissOnClickAway = true;

        // A tap on the root layout outside the inner views closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mDismissOnClickAway) {
                    dismissPopUp();
                }
            }
        });

        return mainView;
    }

    /**
     * Unregisters from the navigation stack first, so the entry is removed even when the fragment
     * is no longer attached to an activity and the transaction below is skipped.
     */
    public void dismissPopUp()
    {
        NavigationStackManager.sharedInstance().unregisterFragmentForKey(
                this.toString());

        if(activeFragment != null && activeFragment.getActivity() != null) {
            FragmentManager manager = activeFragment.getActivity().getSupportFragmentManager();

            FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.setCustomAnimations(R.anim.dont_move, R.anim.slide_out_up);
            fragTransaction.remove(activeFragment);
            fragTransaction.commit();
        }
    }

    /**
     * Swaps the main panel for the share panel and re-anchors the avatar and top border above the
     * share panel. addRule with ABOVE replaces the previous ABOVE anchor, so switching back and
     * forth does not pile up rules.
     */
    public void showShareOptions()
    {
        mContentView.setVisibility(View.GONE);
        mShareView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams iconlp = (RelativeLayout.LayoutParams) mAvatarImageView.getLayoutParams();
        iconlp.addRule(RelativeLayout.ABOVE, mShareView.getId());
        mAvatarImageView.setLayoutParams(iconlp);

        RelativeLayout.LayoutParams borderlp = (RelativeLayout.LayoutParams) mBorderTop.getLayoutParams();
        borderlp.addRule(RelativeLayout.ABOVE, mShareView.getId());
        mBorderTop.setLayoutParams(borderlp);
    }

    /**
     * Inverse of showShareOptions: shows the main panel again and anchors the avatar and border
     * above it.
     */
    public void hideShareOptions()
    {
        mContentView.setVisibility(View.VISIBLE);
        mShareView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams iconlp = (RelativeLayout.LayoutParams) mAvatarImageView.getLayoutParams();
        iconlp.addRule(RelativeLayout.ABOVE, mContentView.getId());
        mAvatarImageView.setLayoutParams(iconlp);

        RelativeLayout.LayoutParams borderlp = (RelativeLayout.LayoutParams) mBorderTop.getLayoutParams();
        borderlp.addRule(RelativeLayout.ABOVE, mContentView.getId());
        mBorderTop.setLayoutParams(borderlp);
    }

    public void selectPhoto() {

        mCameraImageFiles = new ArrayList<File>();

        // Cleared while the chooser is open; onResume sets it back to true when the fragment
        // returns.
        CollectionFragment.sPopupShownCanBeDismissed = false;

        // One capture intent per camera app, offered alongside the gallery picker
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        int cameraCounter = 0;

        // Each resolved camera activity gets its own copy of the capture intent, pinned to that
        // component and given an EXTRA_OUTPUT file Uri. cameraCounter matches the index of the
        // file just added; with two camera apps, the files sit at indexes 0 and 1, and each intent
        // gets its own file.
        List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.MEDIA_IGNORE_FILENAME, MediaStore.MEDIA_IGNORE_FILENAME);
            File fileTo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera_image_chester_zoo.jpg");
            mCameraImageFiles.add(fileTo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraImageFiles.get(cameraCounter)));
            cameraCounter++;
            cameraIntents.add(cameraIntent);
        }


        // The gallery pick intent is the chooser's main target, and the camera intents join it
        // through EXTRA_INITIAL_INTENTS so both appear in one list.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select a photo from ...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Forwarded before the switch so the Facebook callback manager sees results from the share
        // dialog, which do not use SELECT_PHOTO.
        mCallbackManager.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = null;

                    // A camera that wrote to EXTRA_OUTPUT may return no data intent; the first of
                    // the prepared files that exists on disk is taken, and the path stays null if
                    // none does.
                    if (imageReturnedIntent == null) {
                        for (int i = 0; i < mCameraImageFiles.size(); i++) {
                            if (mCameraImageFiles.get(i).exists()) {
                                selectedImageUri = Uri.fromFile(mCameraImageFiles.get(i));
                                break;
                            }
                        }

                        mShareImagePath = selectedImageUri != null ? selectedImageUri.getPath() : null;
                    } else {

                        // A gallery pick returns a content Uri, which is queried for its DATA
                        // column to get a file path; the loop stops at the first row that yields a
                        // path.
                        Uri tempuri = imageReturnedIntent.getData();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor c = getActivity().getContentResolver().query(tempuri, filePathColumn, null, null, null);

                        // Forget any previously chosen photo so the new one replaces it
                        mShareImagePath = null;

                        while(c != null && mShareImagePath == null && c.moveToNext()) {
                            int columnIndex = c.getColumnIndex(filePathColumn[0]);
                            mShareImagePath = c.getString(columnIndex);
                        }
                        if (c != null)
                            c.close();
                    }

                    // The label reflects whether a usable path was found; with no path, the user
                    // is asked to pick again.
                    if(mShareImagePath != null)
                    {
                        mPhotoButton.setText("CHANGE PHOTO");
                    } else {

                        mPhotoButton.setText("ADD A PHOTO");

                        if (mErrorToast == null) {
                            mErrorToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                        }

                        mErrorToast.setText("Unable to add this image, please select a different one");
                        mErrorToast.setDuration(Toast.LENGTH_SHORT);
                        mErrorToast.show();
                    }

                }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.apuButton:
                showShareOptions();
                break;
            case R.id.apuShareButton:
                shareButtonClicked();
                break;
            case R.id.apuPhotoButton:
                selectPhoto();
                break;
        }

    }

    /**
     * Chooses the share phrase, prefix and verb from the concrete popup subclass. For an
     * AnimalPopUpFragment titled "Lion" this gives "Lion", "animal", "find". For any other
     * subclass except achievements, the phrase is the title and the prefix and verb stay null.
     */
    private void shareButtonClicked(){

        try {

            String sharePhrase = null;
            String sharePrefix = null;
            String shareVerb = null;

            if(this instanceof AchievementPopUpFragment)
            {
                sharePhrase = "achievement";
                sharePrefix = "achievement";
                shareVerb = "earn";
            }
            else if(this instanceof AnimalPopUpFragment)
            {
                sharePhrase = mContent.getString("title");
                sharePrefix = "animal";
                shareVerb = "find";
            }

            if(sharePhrase == null) {
                sharePhrase = mContent.getString("title");
            }

            Bitmap photo = null;

            // Reads the whole file into an array sized to its length and decodes it. If decoding
            // yields no bitmap, photo stays null and shareStory falls back to the avatar.
            if(mShareImagePath != null && mShareImagePath.length() > 0){
                File f = new File(mShareImagePath);
                if(f.exists()) {
                    byte[] b = new byte[(int) f.length()];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                        buf.read(b, 0, b.length);
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    photo = BitmapFactory.decodeByteArray(b, 0, b.length);
                }
            }

            Bitmap achievementPhoto = null;

            // The avatar bitmap is used only when its drawable is a BitmapDrawable; any other
            // drawable leaves achievementPhoto null.
            ImageView imageView = getAvatarImageView();
            if(imageView != null) {
                Drawable d = imageView.getDrawable();
                if(d instanceof  BitmapDrawable){
                    achievementPhoto = ((BitmapDrawable)d).getBitmap();
                }
            }

            shareStory(sharePhrase, sharePrefix, shareVerb, photo, achievementPhoto);

        } catch (JSONException e) {
            Toast.makeText(getActivity(),
                    "You need to have facebook installed in order to play this game"
                    , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy()
    {
        // Runs the queued-popup handoff only for popups that called triggerAutoShowNext, clearing
        // the shown flag first.
        if(mShouldAttemptToShowNext){

            CollectionFragment.sPopupShown = false;
            CollectionFragment.sInstance.showAnyRemainingPopUps();
        }

        super.onDestroy();
    }

    @Override
    public boolean interceptBack()
    {
        // The back key first closes the share panel and reports the event handled; otherwise the
        // base fragment decides.
        if(mShareView.getVisibility() == View.VISIBLE) {
            hideShareOptions();
            return true;
        } else {
           return super.interceptBack();
        }
    }

    /**
     * A user photo takes priority over the avatar bitmap, and userSuppliedShare tells
     * SocialManager which of the two it received. A successful share closes the popup, a cancel
     * leaves it open, and an error goes to SocialManager's Facebook error handler.
     */
    private void shareStory(String stampTitle, String prefix, String verbPrefix, Bitmap photo, Bitmap achievementPhoto){

        boolean userSuppliedShare = false;

        if(photo != null) {
            userSuppliedShare = true;
        } else {
            photo = achievementPhoto;
        }

        SocialManager socialManager = SocialManager.getInstance();

        FacebookCallback<Sharer.Result> share_dialog_callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                dismissPopUp();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                SocialManager manager = SocialManager.getInstance();
                manager.facebookErrorHandler();
            }
        };

        // The place id comes from a string resource. The analytics event is logged right after the
        // share request starts, whatever its outcome, with the stamp title as its label.
        socialManager.shareGraphContent(this, mCallbackManager, share_dialog_callback, ResourceHelper.getString(R.string.welneTorPlaceId), stampTitle, prefix, verbPrefix, photo, userSuppliedShare);

        AnalyticsEventTracker.getInstance().trackEvent("Animal Badge", "Facebook Post", stampTitle);
    }
}
