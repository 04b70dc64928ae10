/*
 * Describes one pager page: a fragment class, its JSON data and a content type. The fragment is
 * created through reflection on first request and gets the JSON as a string under "screenData" and
 * the type under "contentType". destroyFragment removes it and clears the cache, so the next
 * getFragment call builds a new instance. The title comes from the JSON's "title" key at
 * construction.
 */
package org.welnetor.companion.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedContentAdapterContentItem
{
	/**
	 * Content-type values passed to fragments; VISITOR_INFORMATION and HOW_TO both equal 2.
	 */
	public static int ANIMALS_COLLECTION = 0;
	public static int ACHIEVEMENTS_COLLECTION = 1;
	public static int VISITOR_INFORMATION = 2;
	public static int HOW_TO = 2;
	
	private String mTitle;
	private Constructor mFragmentConstructor;
	private Fragment mFragment;
	private JSONObject mFragmentData;
	private int mContentType;

	public PagedContentAdapterContentItem(Class fragmentClass, JSONObject fragmentData, int contentType)
	{
		// getConstructors returns only public constructors; the first is kept, and getFragment
		// calls it with no arguments.
		Constructor[] constructors = fragmentClass.getConstructors();
		if (constructors.length > 0)
		{
			mFragmentConstructor = constructors[0];
		}
		
		mContentType = contentType;
		
		mFragmentData = fragmentData;
		
		try
		{
			// The title stays null if the data has no "title" key.
			mTitle = mFragmentData.getString("title");
		} catch (JSONException e)
		{
		}
	}

	public Fragment getFragment()
	{
		if (mFragment == null)
		{
			try
			{
				// If reflection throws one of the caught exceptions, it is printed, mFragment
				// stays null, and null is returned.
				mFragment = (Fragment) mFragmentConstructor.newInstance();
				Bundle args = new Bundle(4);
				args.putString("screenData", mFragmentData.toString());
				args.putInt("contentType", mContentType);
				mFragment.setArguments(args);
			} catch (InstantiationException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			
		}
		return mFragment;
	}
	
	public String getTitle()
	{
		return mTitle;
	}

	public void destroyFragment()
	{
		if (mFragment != null)
		{
			// The fragment is removed through its own FragmentManager, and the cached reference is
			// then cleared.
			FragmentManager fm = mFragment.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(mFragment);
			ft.commit();
			mFragment = null;
		}
	}
}
