/*
 * Shared base for the main-menu cards. It keeps the context and the card's JSON data, loads three
 * fonts from assets for each instance, and inflates the card view on request. getLayout is null
 * until a subclass calls setLayoutWithId, which subclasses do first in their constructor. For news
 * cards, bindNewsView fills the views and records the type, and openNews then routes a tap either
 * to an external web page or to the in-app news screen.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionBase {
	private Context mContext;
	private RelativeLayout mLayout;
	private JSONObject mData;
	private final Typeface mTypeface;
	private final Typeface mTypefaceBold;
	private final Typeface mTypefaceFun;
	/**
	 * Set only by bindNewsView and read by openNews, so openNews needs bindNewsView to have run
	 * first.
	 */
	private String mNewsType;
	
	private final String ACT_FOR_WILDLIFE = "act-for-wildlife";

    public MenuOptionBase(Context context, JSONObject data) {
		mContext = context;
		mData = data;
		
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/chesterzooreg.ttf");
		mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/welnetor-bold.ttf");
		mTypefaceFun = Typeface.createFromAsset(mContext.getAssets(), "fonts/welnetor-fun.ttf");
	}
	
	public void setLayoutWithId(int layoutId) {
		// The layout's root must be a RelativeLayout, or this cast fails.
		mLayout = (RelativeLayout)View.inflate(mContext, layoutId, null);
	}
	
	public RelativeLayout getLayout() {
		return mLayout;
	}
	
	public Typeface getTypeface() {
		return mTypeface;
	}
	
	Typeface getTypefaceBold() {
		return mTypefaceBold;
	}
	
	Typeface getTypefaceFun() {
		return mTypefaceFun;
	}
	
	public JSONObject getData() {
		return mData;
	}
	
	public Context getContext() { return mContext; }
	
	void openNews() {
		// Entries of the act-for-wildlife type open their websiteUrl with ACTION_VIEW in another
		// app. Every other type is handed whole to MasterActivity's news screen.
		if(mNewsType.equals(ACT_FOR_WILDLIFE)) {
			try {
				String websiteUrl = getData().getString("websiteUrl");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(websiteUrl));
				mContext.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			MasterActivity.getInstance().loadNews(getData());
		}
	}

	public void setImage(String imageUrl) {
		// Expects the card's layout to contain a newsImage view; Picasso loads the URL into it
		// asynchronously.
		ImageView newsImage = (ImageView)getLayout().findViewById(R.id.newsImage);
		Picasso.get().load(imageUrl).into(newsImage);
	}

	void bindNewsView() {
		try {
			TextView newsText = (TextView)getLayout().findViewById(R.id.newsText);
			newsText.setText(getData().getString("title"));
			newsText.setTypeface(getTypefaceBold());

			// The type is stored before the date is parsed, so a bad date still leaves openNews
			// able to route the tap. Types other than the two below keep the label's inflated
			// text.
			mNewsType = getData().getString("type");
			TextView newsType = (TextView)getLayout().findViewById(R.id.newsType);
			if(mNewsType.equals("zoo-news")) {
				newsType.setText("ZOO NEWS");
			} else if(mNewsType.equals("latest-field-news")) {
				newsType.setText("FIELD NEWS");
			}

			SimpleDateFormat sdfrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			// The timestamp is read with the literal-Z pattern and printed as day/month/year
			// digits.
			CharSequence timeString = DateFormat.format("dd/MM/yyyy", sdfrom.parse(getData().getString("date")));
			TextView newsDate = (TextView)getLayout().findViewById(R.id.newsDate);
			newsDate.setText(timeString);

			TextView newsFeatureTextView = (TextView)getLayout().findViewById(R.id.newsFeatureText);
			// Not every news layout has this view, so it is filled only where present.
			if(newsFeatureTextView != null)
				newsFeatureTextView.setText(getData().getString("featuredText"));

			if (mNewsType.equals(ACT_FOR_WILDLIFE)) {
				(getLayout().findViewById(R.id.act_for_wildlife_logo)).setVisibility(View.VISIBLE);
				(getLayout().findViewById(R.id.external_link_icon)).setVisibility(View.VISIBLE);
			}
		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}

	}
}
