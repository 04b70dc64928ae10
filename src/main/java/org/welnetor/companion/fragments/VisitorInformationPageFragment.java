/*
 * Shows one visitor-information page described by a JSON string passed in the fragment arguments.
 * onCreate parses that JSON and the title and loads the button font. onCreateView then picks
 * header and body images from the page id and sets up the action button according to the page's
 * amenity value. When the amenity matches the fixed id compared below, the button opens the park
 * centre in a maps app and five transport buttons link to web pages; otherwise the button selects
 * that amenity group and opens the in-app map. Any failure while building is logged, and the view
 * is returned as far as it got.
 */
package org.welnetor.companion.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorInformationPageFragment extends Fragment
{
	
	/**
	 * Parsed page data; onCreateView reads its "id" and "amenity" keys. It stays null if the
	 * argument string is not valid JSON.
	 */
	private JSONObject mScreenData;

	private String mTitle;

	private Typeface mButtonFont;
	
	VisitorInformationPageFragment self;
	
	/**
	 * Null until onCreate has run. It also stays null when the screen data failed to parse, since
	 * the title is read after the parse in the same try.
	 */
	public String getTitle(){

		return mTitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			mScreenData = new JSONObject(getArguments().getString("screenData"));
			mTitle = getArguments().getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mButtonFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf");
		
		// Sets the default explicitly: the fragment is rebuilt rather than kept across
		// configuration changes.
		setRetainInstance(false);
		
		self = this;
	}
	
	
	/**
	 * Maps each of five known content ids to its header or body drawable, chosen by isHeader. Any
	 * other id gives 0, which the caller treats as no image. A null id or a null isHeader throws
	 * when switched on or unboxed.
	 */
	public int getResourceIdFromContentId(String data, Boolean isHeader)
	{
		switch(data)
		{
			case("1cc036a8-8cbe-4491-bbba-73f1fda7b501"):
			{
				return (isHeader)?R.drawable.info_things_header:R.drawable.info_things;
			}
			case("f0ef2474-c638-4736-95fe-88f27d3c30e9"):
			{
				return (isHeader)?R.drawable.info_food_header:R.drawable.info_food;
			}
			case("f98c8d94-c2a4-45cf-aadd-4cc2134699ef"):
			{
				return (isHeader)?R.drawable.info_accessibility_header:R.drawable.info_accessibility;
			}
			case("e74c1481-c12d-4423-b2d6-04b3989906b6"):
			{
				return (isHeader)?R.drawable.info_raining_header:R.drawable.info_raining;
			}
			case("67b83494-2ac7-4b75-8946-215a2df3ab9d"):
			{
				return (isHeader)?R.drawable.info_directions_header:R.drawable.info_directions;
			}
		}
		return 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    
		final View rootView = inflater.inflate(R.layout.visitor_information_page_fragment, container, false);
		
		final ImageView topImage = (ImageView) rootView.findViewById(R.id.topImage);
		final ImageView contentImage = (ImageView) rootView.findViewById(R.id.contentImage);
		Button actionButton = (Button) rootView.findViewById(R.id.actionButton);
		LinearLayout buttonHolder = (LinearLayout) rootView.findViewById(R.id.navigationOptions);
		
		try {

			String id = mScreenData.getString("id");
			
			// The same id chooses both images, so a new page id needs both a header and a body
			// drawable added above. A page without them shows no images.
			if (getResourceIdFromContentId(id, true) != 0)
			{
				Picasso.get().load(getResourceIdFromContentId(id, true)).into(topImage);
				Picasso.get().load(getResourceIdFromContentId(id, false)).into(contentImage);
			}
			
			// The amenity value picks which of two button setups the page gets. A missing key
			// throws and is caught at the end, which leaves the button unconfigured.
			if(mScreenData.getString("amenity").equals("00000000-0000-0000-0000-000000000000"))
			{
				actionButton.setText("FIND US ON THE MAP");
				
				actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Launch maps
						
						try {
							String latitude;
							String longitude;
							
							// The geo URI puts a labelled pin at the map content's centre
							// coordinates; for example, centre 1.5 and -2.5 give
							// "geo:0,0?q=1.5,-2.5 (Wildlife Park)".
							JSONObject mapData = ContentManager.sharedInstance().getContentForKey("map");
							
							latitude = mapData.getString("centreLatitude");
							longitude = mapData.getString("centreLongitude");
							
							Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+latitude+","+longitude+" (Wildlife Park)"));
	
							// Checked first because startActivity throws when no installed app
							// handles geo URIs; in that case the tap does nothing.
							if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
						 	      startActivity(mapIntent);
						 	 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				//  Make button group visible
				buttonHolder.setVisibility(View.VISIBLE);

				// Only the holder's direct children are checked, so a button nested inside another
				// group would keep its default font.
				for(int c=0;c<buttonHolder.getChildCount();c++)
				{
					View child = buttonHolder.getChildAt(c);
					
					if(child instanceof Button)
					{
						Button button = (Button)child;
						
						button.setTypeface(mButtonFont);
					}
				}
				
				((Button)rootView.findViewById(R.id.roadButton)).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	// Each of the five transport buttons opens its own fixed web page in the
	                	// same way, through a browser-capable app.
	                	Intent i = new Intent();
	            		i.setAction(Intent.ACTION_VIEW);
	            		i.addCategory(Intent.CATEGORY_BROWSABLE);
	            		i.setData(Uri.parse("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/road"));
	            		getActivity().startActivity(i);
	                }
	            });

				((Button)rootView.findViewById(R.id.bikeButton)).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	Intent i = new Intent();
	            		i.setAction(Intent.ACTION_VIEW);
	            		i.addCategory(Intent.CATEGORY_BROWSABLE);
	            		i.setData(Uri.parse("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/bike"));
	            		getActivity().startActivity(i);
	                }
	            });

	            ((Button)rootView.findViewById(R.id.railButton)).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    Intent i = new Intent();
	            		i.setAction(Intent.ACTION_VIEW);
	            		i.addCategory(Intent.CATEGORY_BROWSABLE);
	            		i.setData(Uri.parse("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/rail"));
	            		getActivity().startActivity(i);
	                }
	            });
				
				((Button)rootView.findViewById(R.id.busButton)).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	Intent i = new Intent();
	            		i.setAction(Intent.ACTION_VIEW);
	            		i.addCategory(Intent.CATEGORY_BROWSABLE);
	            		i.setData(Uri.parse("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/bus"));
	            		getActivity().startActivity(i);
	                }
	            });

				((Button)rootView.findViewById(R.id.coachButton)).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    Intent i = new Intent();
	            		i.setAction(Intent.ACTION_VIEW);
	            		i.addCategory(Intent.CATEGORY_BROWSABLE);
	            		i.setData(Uri.parse("http://www.wildlife-park.example/plan-your-visit/how-to-get-here/coach"));
	            		getActivity().startActivity(i);
	                }
	            });
			}
			else
			{
				actionButton.setText("SEE ON ZOO MAP");
				
				actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						//on click we just load the map and display these icons!
						try {
							// Clearing first makes the map show only this page's amenity group
							// instead of adding it to whatever was selected before. The map is
							// loaded last so that it sees the new selection.
							AmenitiesManager.sharedInstance().removeAllAmenities();
							AmenitiesManager.sharedInstance().addAllInGroup(mScreenData.getString("amenity"));
					        
							 MasterActivity.getInstance().loadMap();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				// The transport buttons are set up only in the other branch, so they are hidden
				// here.
				buttonHolder.setVisibility(View.GONE);
				
			}

			// Apply the custom TypeFace to the action button
			
			actionButton.setTypeface(mButtonFont);
			
			
		} catch (Exception e) {
			// Catches everything thrown above, including a null mScreenData after a failed parse.
			// Steps after the failure, such as setting the action button's font, are skipped.
			e.printStackTrace();
		}
    	

		return rootView;

	}

	
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("DESTROY", "Visitor Information page Fragment" );
    }
	
}
