/*
 * Shows a list of drawable resource ids as ViewPager pages, building one full-size ImageView per
 * page when the pager asks for it and removing it when the pager lets it go.
 */
package com.valdedex.masjidku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of the tutorial, one picture each, in the order of the list.
 */
public class TutorialAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Integer> list;

	public TutorialAdapter(Context context, ArrayList<Integer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a view matches a key
		// only when both are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(list.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view that instantiateItem added, so removing it undoes that call.
		container.removeView((View) object);
	}

}
