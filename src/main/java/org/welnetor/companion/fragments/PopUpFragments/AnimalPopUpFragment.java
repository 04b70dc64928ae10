/*
 * Fills the shared pop-up for one animal, with a header and button that depend on whether
 * AnimalManager has the animal in the collection, and loads its badge from a local file. The
 * animal id is kept so the click handler can check membership again when tapped. Collected animals
 * offer sharing, and the others send the user to the map.
 */
package org.welnetor.companion.fragments.PopUpFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONException;

public class AnimalPopUpFragment extends PopUpFragment implements View.OnClickListener
{
    private String _animalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeFragment = this;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Get animal info from content
        try
        {
            // Stored for onClick; if this lookup throws, the id stays null for the click check.
            _animalId = super.getContent().getString("id");
            if (AnimalManager.sharedInstance().isAnimalInCollection(_animalId))
            {
                super.getHeaderTextView().setText("You've found the\n" + super.getContent().getString("name"));
                super.getActionButton().setText("SHARE");
            }
            else
            {
                super.getHeaderTextView().setText("Find this animal on the map to unlock its badge");
                super.getActionButton().setText("EXPLORE ON MAP");
            }
        } catch (JSONException e)  {
            e.printStackTrace();
        }

        // Set up the animal's badge
        try
        {
            String imagePath = MediaHelpers.pathForMediaFile(super.getContent().getString("badgeImage"));
            Picasso.get().load(new File(imagePath)).into(super.getAvatarImageView());
        } catch (JSONException e)  {
            e.printStackTrace();
        }

        super.getActionButton().setOnClickListener(this);

        return view;
    }

    private void exploreMap() {
        MasterActivity.getInstance().loadMap();
    }

    @Override
    public void onClick(View view) {

        // Views other than the action button also go through the base handler first; in every case
        // the collection check below then runs.
        if (view.getId() != R.id.apuButton)
            super.onClick(view);

        // Membership is checked at tap time, so an animal collected after the pop-up was built is
        // shared even if the button still says "EXPLORE ON MAP".
        if (AnimalManager.sharedInstance().isAnimalInCollection(_animalId))
            super.showShareOptions();
        else
            exploreMap();
    }
}
