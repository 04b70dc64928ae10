/*
 * Fills the shared pop-up with one achievement's header text, action button and badge, based on
 * the content's "id" and whether AchievementsManager reports it complete. Two ids have their own
 * wording. Every other achievement builds its text from the lowercased "title". Header setup and
 * badge loading are in separate try blocks, so a JSON error in one does not stop the other. Taps
 * on the action button go to the base class handler.
 */
package org.welnetor.companion.fragments.PopUpFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONException;

public class AchievementPopUpFragment extends PopUpFragment implements View.OnClickListener
{
    /**
     * Ids with fixed wording; any other id falls through to the title-based default in both
     * switches.
     */
    public static final String ALL_ANIMALS_ID = "4ee0c06e-4402-4a04-929b-02b69478904c";
    public static final String CHECK_IN_ID = "38da9b38-fa39-4f92-820a-97d9e91524d5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this instance in the inherited activeFragment field each time the fragment is
        // created.
        activeFragment = this;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            String _id = super.getContent().getString("id");
            boolean achievementCompleted = AchievementsManager.sharedInstance().isAchievementComplete(_id);
            if (achievementCompleted)
            {
                switch (_id) {
                    case CHECK_IN_ID:
                        super.getHeaderTextView().setText("You earned this achievement for checking in at the zoo!");
                        break;
                    case ALL_ANIMALS_ID:
                        super.getHeaderTextView().setText("You earned this achievement for finding all animals!");
                        break;
                    default:
                        // For example, a title of "Big Cats" gives "You earned this achievement
                        // for finding all big cats!".
                        super.getHeaderTextView().setText(String.format("You earned this achievement for finding all %s!", super.getContent().getString("title").toLowerCase()));
                        break;
                }
                // Only completed achievements offer sharing; incomplete ones hide the button
                // entirely.
                super.getActionButton().setText("SHARE");
            }
            else
            {
                switch (_id) {
                    case CHECK_IN_ID:
                        super.getHeaderTextView().setText("Check in at the zoo to earn this achievement");
                        break;
                    case ALL_ANIMALS_ID:
                        super.getHeaderTextView().setText("Find all animals to earn this achievement");
                        break;
                    default:
                        super.getHeaderTextView().setText(String.format("Find all %s to earn this achievement", super.getContent().getString("title").toLowerCase()));
                        break;
                }
                super.getActionButton().setVisibility(View.GONE);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // The badge is loaded from a local file path built from the "badgeImage" value, not
            // from a URL.
            String imagePath = MediaHelpers.pathForMediaFile(super.getContent().getString("badgeImage"));
            Picasso.get().load(new File(imagePath)).into(super.getAvatarImageView());
        } catch (JSONException e)  {
            e.printStackTrace();
        }

        super.getActionButton().setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
