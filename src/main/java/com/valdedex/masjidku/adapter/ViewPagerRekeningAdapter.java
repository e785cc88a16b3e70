/*
 * Pages through a list of vaid Items, one RekeningFragment per Item, built from the position and
 * that Item; the page count is the list size.
 */
package com.valdedex.masjidku.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdedex.masjidku.fragment.RekeningFragment;
import com.valdedex.masjidku.model.vaid.Item;

import java.util.ArrayList;

public class ViewPagerRekeningAdapter extends FragmentPagerAdapter {

	ArrayList<Item> arrayList = new ArrayList<Item>();
	FragmentManager fm;
	Context context;

	public ViewPagerRekeningAdapter(FragmentManager fm, Context context,
			ArrayList<Item> arrayList) {
		super(fm);
		this.fm = fm;
		this.arrayList = arrayList;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps created fragments in the FragmentManager, so this runs only
		// for pages not yet created.
		return RekeningFragment.newInstance(position, arrayList.get(position));
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}
}
