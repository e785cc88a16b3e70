/*
 * Holds four home tabs whose count comes from the judul labels. Position 2 gets a
 * HomeTabKegiatanFragment, and the other positions get HomeTabNewFragment.newInstance(position).
 */
package com.valdedex.masjidku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdedex.masjidku.fragment.HomeTabKegiatanFragment;
import com.valdedex.masjidku.fragment.HomeTabNewFragment;

public class HomeTabAdapter extends FragmentStatePagerAdapter {
	
	private String[] judul = {"Semua", "Artikel", "Kegiatan", "Infaq"};

	public HomeTabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == 2 ? new HomeTabKegiatanFragment() : HomeTabNewFragment.newInstance(position);
	}

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
        return POSITION_NONE;
    }

    @Override
	public int getCount() {
		return judul.length;
	}

}
