/*
 * Contract for a list entry that builds its own row view from an inflater and a recycled view,
 * reports a view-type number, and returns its feed items.
 */
package com.valdedex.masjidku.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.valdedex.masjidku.model.feed.Item;

import java.util.ArrayList;

public interface MenuItemInterface {

	public View getView(LayoutInflater inflater, View contentView, int position);
	
	public int getViewType();
	
	public ArrayList<Item> getItem();
	
}
