/*
 * Shows one news story from the JSON text passed in the fragment arguments under "screenData".
 * onCreate parses it once into mNewsData, which onCreateView and shareNewsItem read later.
 * onCreateView fills in the type label, featured text, title, date and header image, and up to
 * three attraction pins that open the map. It then renders the story HTML, wrapped with a bundled
 * stylesheet, in a WebView whose chrome client shows full-screen video. Each JSON section is read
 * in its own try block, so a missing key blanks only that section, and onDestroy stops and
 * destroys the WebView created by onCreateView.
 */
package org.welnetor.companion.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStoryFragment extends Fragment implements SendScreenAnalyticsInterface
{
	/**
	 * Story object parsed from the arguments in onCreate. It stays null if that parse fails.
	 */
	private JSONObject mNewsData;
	private View mView;
	/**
	 * Kept as a field so onDestroy can stop and destroy the same WebView that onCreateView loaded.
	 */
	private WebView mWebView;
	NewsStoryFragment self;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The arguments must hold JSON object text under "screenData". A parse error is only
			// printed, which leaves mNewsData null.
			mNewsData = new JSONObject(getArguments().getString("screenData"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		self = this;
		// The screen-view event is sent once per fragment creation, not each time the view is
		// rebuilt.
		trackScreenView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf");
		Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf");

		mView = inflater.inflate(R.layout.fragment_news_story, container, false);

		// Get references to all the important views of the story
		final TextView newsTitleLabel = (TextView) mView.findViewById(R.id.newsTitleLabel);
		newsTitleLabel.setTypeface(boldTypeface);

		final TextView newsDateLabel = (TextView) mView.findViewById(R.id.newsDateLabel);

		mWebView = (WebView) mView.findViewById(R.id.webView);

		final ImageView headerImage = (ImageView) mView.findViewById(R.id.newsHeaderImage);

		final RelativeLayout findOnMapView = (RelativeLayout) mView.findViewById(R.id.findOnMapView);

		final TextView featuredText = (TextView) mView.findViewById(R.id.featuredTextlabel);

		final Button shareButton = (Button) mView.findViewById(R.id.shareButton);
		shareButton.setTypeface(regularTypeface);

		final TextView newsType = (TextView) mView.findViewById(R.id.newsType);

		try
		{
			featuredText.setText(mNewsData.getString("featuredText"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			String tempNewsType = mNewsData.getString("type");

			// The zoo news label is the default. Only the exact type strings "act-for-wildlife"
			// and "latest-field-news" replace it, and any other type keeps it.
			newsType.setText(getString(R.string.zoo_news).toUpperCase());
			if (tempNewsType.equals("act-for-wildlife"))
			{
				newsType.setText(getString(R.string.act_for_wildlife).toUpperCase());
			}

			if (tempNewsType.equals("latest-field-news"))
			{
				newsType.setText(getString(R.string.field_news).toUpperCase());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// The array holds attraction ids. If the key is missing, the JSONException handler
			// below hides the whole find-on-map section.
			JSONArray attractions = mNewsData.getJSONArray("attractions");

			if (attractions.length() > 0)
			{
				for (int i = 0; i < attractions.length(); i++)
				{
					ImageView currentMapView = null;
					// Index 0 to 2 selects attraction buttons 1 to 3. For index 3 or more, the
					// default case leaves currentMapView null, so no listener or image is set for
					// that id.
					switch (i)
					{
						case 0:
							currentMapView = (ImageView) mView.findViewById(R.id.attractionButton1);
							break;
						case 1:
							currentMapView = (ImageView) mView.findViewById(R.id.attractionButton2);
							break;
						case 2:
							currentMapView = (ImageView) mView.findViewById(R.id.attractionButton3);
							break;
						default:
							break;
					}

					// The id is captured as final so each button's listener opens the map at its
					// own attraction. The listener is set even if AnimalManager has no record for
					// the id.
					final String attractionId = attractions.getString(i);
					final JSONObject attraction = AnimalManager.sharedInstance().getAnimalForId(attractionId);

					if (currentMapView != null)
					{
						currentMapView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MasterActivity.getInstance().loadMapWithAttraction(attractionId);
							}
						});
					}

					// only three attraction buttons exist, so further attractions have no image view
					if (attraction != null && currentMapView != null)
					{
						// The "pinImage" value names a media file that MediaHelpers turns into a
						// local path. Picasso then loads it from disk into the button.
						String filePath = MediaHelpers.pathForMediaFile(attraction.getString("pinImage"));
						Picasso.get().load(new File(filePath)).into(currentMapView);
					}
				}
			}

			else
			{
				// An empty attractions array hides the find-on-map section, just as a missing
				// array does.
				findOnMapView.setVisibility(View.GONE);
			}
		} catch (JSONException e)
		{
			findOnMapView.setVisibility(View.GONE);
			e.printStackTrace();
		}

		try
		{
			// Set all the text fields for this view
			newsTitleLabel.setText(mNewsData.getString("title"));

			// The 'Z' is quoted, so it is matched as literal text rather than as a time zone, and
			// the timestamp is read in the device's default zone. The result is shown as
			// day/month/year.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			// A missing or unparseable date jumps to the catch block after the title is set. This
			// skips the header image load as well.
			final String dateString = DateFormat.format("dd/MM/yyyy", sdf.parse(mNewsData.getString("date"))).toString();
			newsDateLabel.setText(dateString);
			Picasso.get().load(MediaHelpers.urlForNewsMediaFile(mNewsData.getString("headerImage"))).into(headerImage);
		} catch (JSONException | ParseException e)
		{
			e.printStackTrace();
		}

		try
		{
			// buf collects the stylesheet for the page head. readLine drops line breaks, so the
			// lines are joined end to end. If the asset can't be opened, the IOException is
			// ignored and the page gets an empty style block.
			StringBuilder buf = new StringBuilder();
			InputStream styleSheet;
			try
			{
				styleSheet = getActivity().getAssets().open("style.css");
				BufferedReader in = new BufferedReader(new InputStreamReader(styleSheet, "UTF-8"));
				String str;

				while ((str = in.readLine()) != null)
				{
					buf.append(str);
				}
				in.close();
			} catch (IOException e)
			{

			}
			// Only a tilde that opens a quoted link is prefixed with the site address; one in the
			// prose stays. For example, href="~/media/a.jpg" gets the site root before "~/media".
			String replacedText = mNewsData.getString("text").replaceAll("\"~", "\"http://www.wildlife-park.example/~");

			// The stylesheet is inlined in the head, so the story HTML needs no external CSS link.
			String postHeader = "<html><head><style>" + buf + "</style></head><body>";

			String webViewText = postHeader + replacedText.replace("\"//www", "\"http://www");

			webViewText += "</body></html>";

			// Full-screen video, such as an embedded player's full-screen button, arrives here as
			// a custom view. It is hosted in webviewVideoContainer rather than in a new window.
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onShowCustomView(View view, CustomViewCallback callback)
				{
					super.onShowCustomView(view, callback);
					// Entering full screen forces landscape, hides the status bar and the action
					// bar, and stretches the video view to fill the container, centred.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					FrameLayout fullscreenView = (FrameLayout) mView.findViewById(R.id.webviewVideoContainer);
					fullscreenView.setVisibility(View.VISIBLE);
					getActivity().getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					fullscreenView.addView(view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT
					);
					params.gravity = Gravity.CENTER;
					view.setLayoutParams(params);

					MasterActivity.getInstance().removeActionBar();
				}

				@Override
				public void onHideCustomView()
				{
					super.onHideCustomView();
					FrameLayout fullscreenView = (FrameLayout) mView.findViewById(R.id.webviewVideoContainer);
					// Leaving full screen reverses each step. Removing the video view releases it,
					// the window flag is cleared, the container is hidden, portrait is restored
					// and the action bar comes back.
					fullscreenView.removeAllViews();
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					fullscreenView.setVisibility(View.GONE);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					MasterActivity.getInstance().addActionBar();
				}
			});
			// Lets page scripts open windows without a user gesture.
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);



			// With the asset folder as the base URL, relative references in the story resolve to
			// files bundled in the app's assets.
			mWebView.loadDataWithBaseURL("file:///android_asset/", webViewText, "text/html", "UTF-8", null);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareNewsItem();
			}
		});

		return mView;
	}

	@Override
	public void trackScreenView()
	{
		Tracker tracker = App.getTracker();
		tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Screen")
						.setAction("view")
						.setLabel("News Article Screen")
						.build()
		);
	}

	/**
	 * Sends a social "share" analytics hit and then a plain-text ACTION_SEND intent, both using
	 * the story's "websiteUrl". A missing key throws at the first getString, so neither the hit
	 * nor the intent is sent.
	 */
	public void shareNewsItem()
	{
		try {
			Tracker tracker = App.getTracker();
			tracker.send(new HitBuilders.SocialBuilder()
					.setAction("share")
					.setNetwork("AndroidShare")
					.setTarget(mNewsData.getString("websiteUrl"))
					.build());
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mNewsData.getString("websiteUrl"));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Loading is stopped before destroy so no page work continues after the fragment is gone.
		mWebView.stopLoading();
		mWebView.destroy();
	}

}//end NewsStoryFragment
