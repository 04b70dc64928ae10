/*
 * Pager adapter whose pages come from a list of PagedContentAdapterContentItem objects. Each item
 * builds and caches its own fragment and supplies the page title. When the pager destroys a page,
 * the item removes its fragment and drops the cached reference, so the next getItem call for that
 * position builds a new fragment.
 */
package org.welnetor.companion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagedContentAdapter extends FragmentPagerAdapter
{
	private ArrayList<PagedContentAdapterContentItem> mFragmentArrayList;
	
	public PagedContentAdapter(FragmentManager fm, ArrayList<PagedContentAdapterContentItem> fragmentArrayList)
	{
		super(fm);
		mFragmentArrayList = fragmentArrayList;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		// The item creates its fragment on the first call and returns the cached one after that.
		return mFragmentArrayList.get(position).getFragment();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mFragmentArrayList.get(position).getTitle();
	}

	@Override
	public int getCount()
	{
		try
		{
			return mFragmentArrayList.size();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The item removes and uncaches its fragment before the superclass handles the page.
		mFragmentArrayList.get(position).destroyFragment();
		super.destroyItem(container, position, object);
	}
}
