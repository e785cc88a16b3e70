/*
 * Pages through gallery items, one GambarFragment per item. getItem builds each fragment from the
 * item at that position, and the page count follows the list size.
 */
package com.valdedex.masjidku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdedex.masjidku.fragment.GambarFragment;
import com.valdedex.masjidku.model.gallery.Item;

import java.util.ArrayList;

public class GambarAdapter extends FragmentPagerAdapter {
	
	private ArrayList<Item> list;

	public GambarAdapter(FragmentManager fm, ArrayList<Item> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return GambarFragment.newInstance(list.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
