/*
 * Pages a ViewPager over one fragment per entry in arrayList. The list sets only the page count,
 * and every page is a new BerandaTabFragment built from its position.
 */
package com.valdedex.masjidku.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.valdedex.masjidku.fragment.BaseFragment;
import com.valdedex.masjidku.fragment.BerandaTabFragment;

import java.util.ArrayList;

public class BerandaTabAdapter extends FragmentPagerAdapter {
	
	ArrayList<BaseFragment> arrayList;

	public BerandaTabAdapter(FragmentManager fm,
			ArrayList<BaseFragment> arrayList) {
		super(fm);
		this.arrayList = arrayList;

        Log.e("createInstatnce","createInstance");

    }

	@Override
	public BaseFragment getItem(int position) {
		return BerandaTabFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

}
