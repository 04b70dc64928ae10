/*
 * Hosts a ViewPager with a title indicator and an enter button that opens the map. The host
 * supplies pages afterwards through one of two adapter setters. These must run after onCreateView,
 * because they use the views it finds. The titled setter links the indicator and hides the button,
 * while the non-titled setter hides the indicator. In both modes the fragment registers itself as
 * the pager's page-change listener and forwards each event to the indicator.
 */
package org.welnetor.companion.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitlePageIndicator.IndicatorStyle;

import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.PagedContentAdapter;

public class PagedContentFragment extends Fragment implements OnPageChangeListener
{
	private TitlePageIndicator mTitlePageIndicator;
	private ViewPager mViewPager;
	/**
	 * Set in onCreate, so it always refers to the most recently created instance of this fragment.
	 */
	static PagedContentFragment instance;
	private Button enterbutton;

	/**
	 * Returns null until onCreateView has run.
	 */
	public Button getEnterbutton() {
		return enterbutton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance=this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_paged_content, container, false);

		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);

		mTitlePageIndicator = (TitlePageIndicator) root.findViewById(R.id.titlePageIndicator);
		mTitlePageIndicator.setSelectedBold(true);
		enterbutton= (Button) root.findViewById(R.id.enterbutton);
		Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf");
		enterbutton.setTypeface(regularTypeface);
		mTitlePageIndicator.setFooterIndicatorStyle(IndicatorStyle.None);
		mTitlePageIndicator.setFooterColor(getActivity().getResources().getColor(R.color.cz_brown_active));

		mTitlePageIndicator.setTypeface(regularTypeface);
		enterbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MasterActivity.getInstance().loadMap();

			}
		});

		return root;
	}

	/**
	 * Titled mode binds the indicator to the pager and hides the enter button.
	 */
	public void setViewPagerAdapter(PagedContentAdapter adapter)
	{
		mViewPager.setAdapter(adapter);
		mTitlePageIndicator.setViewPager(mViewPager);
		enterbutton.setVisibility(View.GONE);
		// The pager keeps one page-change listener, so this replaces any listener set earlier.
		// From here on, the indicator hears of page changes only through the three forwarding
		// methods below.
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Non-titled mode hides the indicator but does not bind it to the pager. The enter button
	 * keeps the visibility set in the layout.
	 */
	public void setViewNonTitlePagerAdapter(PagedContentAdapter adapter)
	{
		mViewPager.setAdapter(adapter);
		mTitlePageIndicator.setVisibility(View.GONE);
		mViewPager.setOnPageChangeListener(this);
	}

	public ViewPager getViewPager()
	{
		return mViewPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mTitlePageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		mTitlePageIndicator.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		mTitlePageIndicator.onPageScrollStateChanged(state);
	}

}//end PagedContentFragment
