/*
 * Search screen with a bold text field, a results list and a cancel button. A text watcher reacts
 * to each edit: text longer than three characters reads the query, and shorter text clears the
 * list's adapter. The cancel button empties the field, which fires the watcher with length 0 and
 * so also clears the list.
 */
package org.welnetor.companion.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.welnetor.companion.R;

public class SearchFragment extends Fragment
{

	/**
	 * The framework recreates fragments through a public no-argument constructor.
	 */
	public SearchFragment()
	{
	}

	ListView searchResultsList;
	EditText searchField;
	ImageButton cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		final View rootView = inflater.inflate(R.layout.fragment_search_list, container, false);

		searchField = (EditText) rootView.findViewById(R.id.searchtextfield);
		// set text bold
		searchField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf"));

		searchResultsList = (ListView) rootView.findViewById(R.id.listviewsearch);

		searchField.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The field's whole text is measured, not the characters this one change added.
				if (s.length() > 3)
				{
					String query = searchField.getText().toString();

				} else
				{
					// A null adapter leaves the results list empty.
					searchResultsList.setAdapter(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});

		cancelButton = (ImageButton) rootView.findViewById(R.id.searchcancelbtn);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting empty text triggers onTextChanged with length 0, which clears the
				// results through the else branch.
				searchField.setText("");
			}
		});

		return rootView;
	}

}
