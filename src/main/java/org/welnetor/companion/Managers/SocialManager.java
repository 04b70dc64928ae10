/*
 * Builds Facebook share dialogs from a support fragment, either for a plain link or for an Open
 * Graph story, which is a namespaced action on a namespaced object with an optional image. Each
 * public share method makes a new ShareDialog and registers the result callback only when both the
 * callback and its CallbackManager are given. It then asks ShareDialog.canShow for that content
 * type and falls back to facebookErrorHandler when the dialog cannot be shown. That handler shows
 * a toast through MasterActivity's context, but only when the Facebook app package is absent.
 * getInstance hands out one lazily created instance, which holds no state of its own.
 */
package org.welnetor.companion.Managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.services.BitmapUtils;

public class SocialManager
{
    /**
     * Created on the first getInstance call and kept in a static field for the rest of the
     * process.
     */
    private static SocialManager ourInstance;

    public static SocialManager getInstance()
    {
        if (ourInstance == null)
            ourInstance = new SocialManager();

        return ourInstance;
    }

    /**
     * The namespace is prefixed to object types and action names, so "animal" becomes
     * "welnetor_companion:animal" and "find" becomes "welnetor_companion:find".
     */
    public static final String WELNETOR_FB_NAMESPACE = "welnetor_companion:";
    /**
     * Suffixes passed as objectType or actionName to shareGraphContent; each is used only after
     * the namespace prefix.
     */
    public static final String WELNETOR_FB_OBJECT_ANIMAL = "animal";
    public static final String WELNETOR_FB_OBJECT_ACHIEVEMENT = "achievement";
    public static final String WELNETOR_FB_ACTION_FIND = "find";
    public static final String WELNETOR_FB_ACTION_EARN = "earn";
    /**
     * If either callbackManager or facebookCallback is null, the dialog still opens but no result
     * is reported; url goes through Uri.parse before being set as the link.
     */
    public void shareLinkContent(final Fragment fragment, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback, String url, String title, String message, String placeId)
    {
        ShareDialog shareDialog = new ShareDialog(fragment);
        if (facebookCallback != null && callbackManager != null)
            shareDialog.registerCallback(callbackManager, facebookCallback);

        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(message).setContentUrl(Uri.parse(url)).setPlaceId(placeId).build();
            shareDialog.show(shareLinkContent);
        }
        else
        {
            facebookErrorHandler();
        }

    }

    /**
     * Only wires the dialog and optional callback, then hands the building and showing to the
     * private overload.
     */
    public void shareGraphContent(final Fragment fragment, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback, String placeId, String objectName, String objectType, String actionName, Bitmap imageData, boolean userGenerated)
    {
        ShareDialog shareDialog = new ShareDialog(fragment);
        if (facebookCallback != null && callbackManager != null)
            shareDialog.registerCallback(callbackManager, facebookCallback);

        shareGraphContent(shareDialog, placeId, objectName, objectType, actionName, imageData, userGenerated);
    }

    /**
     * The caller's bitmap is copied as a mutable ARGB_8888 image first, so all later image work
     * acts on the copy.
     */
    private void shareGraphContent(final ShareDialog shareDialog, String placeId, String objectName, String objectType, String actionName, Bitmap imageData, boolean userGenerated)
    {
        Bitmap defaultImage = null;

        if(imageData != null)
            defaultImage = imageData.copy(Bitmap.Config.ARGB_8888, true);

        ShareOpenGraphObject.Builder graphObjectBuilder = new ShareOpenGraphObject.Builder();

        graphObjectBuilder.putString("og:type", WELNETOR_FB_NAMESPACE + objectType);
        graphObjectBuilder.putString("og:title", objectName);
        // The image goes in one place only: a non-user-generated image has its alpha whitened and
        // becomes the object's og:image, while a user-generated one is attached unchanged to the
        // action under "image".
        if (defaultImage != null && !userGenerated)
        {
            defaultImage = BitmapUtils.replaceAlphaWithWhite(defaultImage);
            graphObjectBuilder.putPhoto("og:image", new SharePhoto.Builder().setBitmap(defaultImage).setUserGenerated(false).build());
        }

        ShareOpenGraphObject object = graphObjectBuilder.build();

        ShareOpenGraphAction.Builder graphActionBuilder = new ShareOpenGraphAction.Builder();
        graphActionBuilder.setActionType(WELNETOR_FB_NAMESPACE + actionName);
        // This key must equal the preview property name set below, so that the dialog previews
        // this object; with objectType "animal" both are "welnetor_companion:animal".
        graphActionBuilder.putObject(WELNETOR_FB_NAMESPACE + objectType, object);
        if (defaultImage != null && userGenerated)
            graphActionBuilder.putPhoto("image", new SharePhoto.Builder().setBitmap(defaultImage).setUserGenerated(true).build());

        ShareOpenGraphAction action = graphActionBuilder.build();


        ShareOpenGraphContent shareOpenGraphContent = new ShareOpenGraphContent.Builder().setPreviewPropertyName(WELNETOR_FB_NAMESPACE + objectType).setAction(action).setPlaceId(placeId).build();

        // The content is fully built before this check, so it is discarded when the dialog cannot
        // show it.
        if(ShareDialog.canShow(ShareOpenGraphContent.class))
        {
            shareDialog.show(shareOpenGraphContent);
        }
        else
            facebookErrorHandler();
    }

    /**
     * When the Facebook app is installed but the dialog still cannot show, this returns without
     * any message.
     */
    public void facebookErrorHandler()
    {
        if( appInstalledOrNot() )
            return;

        Context c = MasterActivity.getInstance();
        Toast.makeText(c, c.getString(R.string.facebook_unavailable_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up the Facebook Android app package; a NameNotFoundException from the lookup means it
     * is not installed and gives false.
     */
    private boolean appInstalledOrNot()
    {
        PackageManager pm = MasterActivity.getInstance().getPackageManager();
        boolean app_installed = false;
        try
        {
            pm.getPackageInfo("com.facebook.katana",PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
