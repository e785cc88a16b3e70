package com.valdedex.masjidku.adapter;

/**
 * The mixed Beranda list's row types: each MenuItemInterface row reports its own.
 */
public class BerandaAdapter {

	/**
	 * One view type per feed domain, in the order HomeAdapter numbers them.
	 */
	public enum RowType {
		ARTICLES, CAMPAIGNS, ACTIVITIES, GALLERIES
	}
}
