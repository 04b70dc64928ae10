/*
 * Intro screen that starts in a downloading state, with a progress bar showing and the enter
 * button hidden. updateProgress moves the bar from a percentage, and disableDownloadingState swaps
 * the progress area for the enter button. Tapping enter calls MasterActivity.closeIntroFragment.
 * The labels use a bold font asset, the screen fades in and out, and an analytics event labelled
 * "About Screen" is sent on create.
 */
package org.welnetor.companion.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import org.welnetor.companion.App;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;

public class IntroFragment extends BaseFragment implements SendScreenAnalyticsInterface {

    private Button enterButton;
    private LinearLayout mHowToProgressRoot;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreenView();
    }

    @Override
    public void trackScreenView() {
        App.getTracker().send(new HitBuilders.EventBuilder()
            .setCategory("Screen")
            .setAction("view")
            .setLabel("About Screen")
            .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRef = inflater.inflate(R.layout.fragment_intro, container, false);

        Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf");

        TextView topLabel = (TextView) viewRef.findViewById(R.id.intro_label_top);
        topLabel.setTypeface(myTypeFace);

        TextView bottomLabel = (TextView) viewRef.findViewById(R.id.intro_label_bottom);
        bottomLabel.setTypeface(myTypeFace);

        TextView howToProgressText = (TextView)viewRef.findViewById(R.id.howToProgressText);
        howToProgressText.setTypeface(myTypeFace);

        mProgress = (ProgressBar)viewRef.findViewById(R.id.howToProgress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Progress tint lists exist only from Lollipop on; older devices keep the default bar
            // colour.
            mProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }

        mHowToProgressRoot = (LinearLayout)viewRef.findViewById(R.id.howToProgressRoot);

        enterButton = (Button) viewRef.findViewById(R.id.enterButton);

        enterButton.setTypeface(myTypeFace);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterActivity.getInstance().closeIntroFragment();

            }
        });

        // Every new view starts in the downloading state until disableDownloadingState is called.
        enableDownloadingState();

        return viewRef;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored; only the enter flag decides between fade in and fade
        // out.
        return enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in) : AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out);
    }

    public void updateProgress(int percentage)
    {
        // Scales a 0–100 percentage to the bar's maximum and truncates it: with a maximum of 1000,
        // 45 becomes 450.
        int progress = (int)(((double)percentage / 100.0) * (double)mProgress.getMax());
        mProgress.setProgress(progress);
    }

    private void enableDownloadingState()
    {
        enterButton.setVisibility(View.GONE);
        mHowToProgressRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on the views found in onCreateView, so it must be called after the view has been
     * created.
     */
    public void disableDownloadingState()
    {
        mHowToProgressRoot.setVisibility(View.GONE);
        enterButton.setVisibility(View.VISIBLE);
    }
}
