/*
 * Shows a fixed introduction to the animal collection in the shared pop-up. It includes the
 * current count of animals from AnimalManager and uses a bundled badge image. Tapping the action
 * button dismisses the pop-up.
 */
package org.welnetor.companion.fragments.PopUpFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;

public class InformationPopUpFragment extends PopUpFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeFragment = this;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Called before any text is set, right after the base view is created.
        triggerAutoShowNext();

        super.getHeaderTextView().setText("Your Animal Collection");
        super.getActionButton().setText("VIEW YOUR COLLECTION");
        super.getInformationTextView().setVisibility(View.VISIBLE);
        // The number of animals to find is read from AnimalManager each time the view is created,
        // so the text follows the loaded collection.
        super.getInformationTextView().setText("We have over 12,000 animals and 400 species at Brookfield Wildlife Park, " +
                "including some of the most exotic and endangered in the world.\n\n" +
                "We've chosen " + AnimalManager.sharedInstance().getNumberOfAnimals()+ " of our animals for you" +
                " to find while you're here. Spot them to earn badges and achievements");

        // Uses an app drawable instead of a media file, so no JSON lookup is needed here.
        Picasso.get().load(R.drawable.collection_badge).into(super.getAvatarImageView());

        super.getActionButton().setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The base click handler is not used; every tap on the button only dismisses.
        dismissPopUp();
    }
}
