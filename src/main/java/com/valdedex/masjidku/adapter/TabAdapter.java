/*
 * Supplies the two tabs titled in judul, creating for each position an AdminKegiatanTabFragment
 * when isAdmin is set and a KegiatanTabFragment otherwise, each given the position and the current
 * bundle.
 */
package com.valdedex.masjidku.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdedex.masjidku.fragment.AdminKegiatanTabFragment;
import com.valdedex.masjidku.fragment.KegiatanTabFragment;

public class TabAdapter extends FragmentStatePagerAdapter {

	private String judul[] = { "AKAN DATANG", "TERLAKSANA" };
	private Bundle bundle;
	private boolean isAdmin = false;

	public TabAdapter(FragmentManager fm, Bundle bundle, boolean isAdmin) {
		super(fm);
		this.bundle = bundle;
		this.isAdmin = isAdmin;
	}

	/**
	 * Leaves bundle null until setBundle is called.
	 */
	public TabAdapter(FragmentManager fm, boolean isAdmin) {
		super(fm);
		this.isAdmin = isAdmin;
	}

	@Override
	public Fragment getItem(int position) {
		return isAdmin ? AdminKegiatanTabFragment.newInstance(position, bundle)
				: KegiatanTabFragment.newInstance(position, bundle);
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so a bundle set through
	 * setBundle reaches freshly created fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Two pages, one per title in judul.
	 */
	@Override
	public int getCount() {
		return judul.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return judul[position];
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
