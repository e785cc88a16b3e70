/*
 * Shows notification feed items in a list with sticky date headers and opens the matching detail
 * screen on tap. getView binds each row, then picks a click handler by the item's domain:
 * activities, articles, campaigns, or any other value for galleries. Each handler fills one
 * reusable detail object, saves it in TinyDB under a fixed key and starts the detail activity.
 * Header ids put items updated today under their date and all others under one shared constant,
 * and getHeaderView labels them "Hari Ini" or "Sebelumnya". The inflater field is only set by
 * getView, so getHeaderView depends on a row having been inflated first.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.DetailGambarActivity;
import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.campaigndetail.Items;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.model.gallery.Data;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.stickyheader.StickyListHeadersAdapter;

import java.util.ArrayList;

public class NotifikasiAdapter extends ArrayAdapter<Item> implements
		StickyListHeadersAdapter {

	/** LayoutInflater */
	private LayoutInflater inflater;

	/** Variabel atau objek */
	private Context context;
	private int resource;
	private TinyDB tinyDB;
	private ImageLoader imageLoader;
	private Typeface typeface;

	/** Array List objects */
	private ArrayList<Item> objects;

	/** Objek detail */
	private Items detail_campaign = new Items();
	private com.valdedex.masjidku.model.activity.Item detail_activity = new com.valdedex.masjidku.model.activity.Item();
	private com.valdedex.masjidku.model.articledetail.Items detail_artikel = new com.valdedex.masjidku.model.articledetail.Items();
	private Data data = new Data();

	/** Header char */
	private String headerChar = "";

	/** Constructor */
	public NotifikasiAdapter(Context context, int resource,
			ArrayList<Item> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.tinyDB = new TinyDB(context);
		this.imageLoader = new ImageLoader(context);
		this.typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Medium.ttf");
	}

	/** Fungsi getView (setiap load satu objek) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RecordHolder holder;

		if (row == null) {
			// Inisialisai inflater
			inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource, parent, false);

			// Inisialisasi holder dan komponen view-nya
			holder = new RecordHolder();

			holder.id = (TextView) row.findViewById(R.id.id_artikel);
			holder.judul = (TextView) row.findViewById(R.id.judul_artikel);
			holder.penulis = (TextView) row.findViewById(R.id.penulis_artikel);
			holder.tanggal_ditulis = (TextView) row
					.findViewById(R.id.tanggal_ditulis);
			holder.isi = (TextView) row.findViewById(R.id.isi_artikel);
			holder.gambar = (ImageView) row.findViewById(R.id.gambar_artikel);

			row.setTag(holder);

		} else {
			holder = (RecordHolder) row.getTag();
		}

		// Custom font
		holder.judul.setTypeface(typeface);
		
		// Mengambil objek Item
		Item item = objects.get(position);

		// Mengisi view-nya dengan data objek
		holder.id.setText(Integer.toString(item.getId()));
		// Title and written-date views are filled but hidden; the row shows the formatted date in
		// the penulis view, plus the summary.
		holder.judul.setVisibility(View.GONE);
		holder.judul.setText(item.getName());
		holder.penulis.setText(StaticVariable.getFormatDate(
				item.getUpdatedAt(), context));
		holder.tanggal_ditulis.setVisibility(View.GONE);
		holder.tanggal_ditulis.setText(StaticVariable.getDayDate(
				item.getUpdatedAt(), context));
		// Strips list tags so a bullet list reads as one line: each li opening and ul closing
		// becomes a space, the others vanish. Example: "<ul><li>A</li><li>B</li></ul>" becomes " A
		// B ".
		String replace = item.getSummary().replaceAll("<ul>", "");
		replace = replace.replaceAll("<li>", " ");
		replace = replace.replaceAll("</li>", "");
		replace = replace.replaceAll("</ul>", " ");
		holder.isi.setText(StaticVariable.getMosqueSummary(context,
				item.getMosqueName(), replace), TextView.BufferType.SPANNABLE);

		// Load image dengan lazy load
		imageLoader.DisplayImage("https://dashboard.example/thumbs/"
				+ item.getImagePath(), holder.gambar,
				R.drawable.background_detail_artikel);

		// Mendapatkan informasi dari setiap item untuk dikirim ke
		// activity detail
		final int get_id = item.getEntityId();
		final String get_judul = item.getName();
		final String get_masjid = item.getMosqueName();
		final String get_tanggal = item.getUpdatedAt();
		final String get_isi = item.getSummary();
		final String get_gambar = item.getImagePath();
		final int get_id_masjid = item.getMosqueId();
		final String get_alamat = item.getMosqueAddress();

		// set onClickListener ke activity detail sesuai dengan item klik
		if (item.getDomain().equals("activities")) {

			// Mendapatkan informasi khusus kegiatan
			String tgl_lama = item.getExtra().substring(9);
			String jams_lama = item.getExtra().substring(20);
			String menits_lama = item.getExtra().substring(23);
			String ulang_lama = item.getExtra().split("\"repeat\":\"")[1];

			final String get_perulangan = ulang_lama.substring(0, 1);
			final String get_tanggal_kegiatan = tgl_lama.split(" ")[0];
			final String get_jam = jams_lama.split(":")[0];
			final String get_menit = menits_lama.split(":")[0];

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					detail_activity.setId(get_id);
					detail_activity.setName(get_judul);
					detail_activity.setDescription(get_isi);
					detail_activity.setMosqueName(get_masjid);
					detail_activity.setUpdatedAt(get_tanggal);
					detail_activity.setDateSchedule(get_tanggal_kegiatan);
					detail_activity.setMosqueId(get_id_masjid);
					detail_activity.setMosqueAddress(get_alamat);
					detail_activity.setImagePath(get_gambar);
					detail_activity.setRepeat(get_perulangan);
					detail_activity.setTime(get_jam + ":" + get_menit);

					// The detail object travels through TinyDB under a fixed key; the Intent
					// itself carries no extras.
					tinyDB.putObject("DetailKegiatan", detail_activity);

					Intent i = new Intent((Activity) context,
							DetailKegiatanActivity.class);
					context.startActivity(i);
				}
			});

		} else if (item.getDomain().equals("articles")) {

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					detail_artikel.setId(get_id);
					detail_artikel.setName(get_judul);
					detail_artikel.setAuthor("Penulis");
					detail_artikel.setDescription(get_isi);
					detail_artikel.setMosqueName(get_masjid);
					detail_artikel.setUpdatedAt(get_tanggal);
					detail_artikel.setMosqueId(get_id_masjid);
					detail_artikel.setMosqueAddress(get_alamat);
					detail_artikel.setImagePath(get_gambar);
					// Articles opened from a notification are always marked as followed and get a
					// fixed author label.
					detail_artikel.setMosqueFollowed(true);

					tinyDB.putObject("DetailArtikel", detail_artikel);

					Intent i = new Intent((Activity) context,
							DetailArtikelActivity.class);
					context.startActivity(i);
				}
			});

		} else if (item.getDomain().equals("campaigns")) {

			// Mendapatkan informasi khusus infaq
			String tgl_akhir = item.getExtra().substring(13);
			String target_donasi = item.getExtra().split(
					"\"target_donation\":")[1];

			final String get_tanggal_akhir = tgl_akhir.split("\",\"")[0];
			final String get_target_donasi = target_donasi.substring(0,
					target_donasi.length() - 1);

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					detail_campaign.setId(get_id);
					detail_campaign.setName(get_judul);
					detail_campaign.setDescription(get_isi);
					detail_campaign.setMosqueName(get_masjid);
					detail_campaign.setCreatedAt(get_tanggal);
					detail_campaign.setEndDate(get_tanggal_akhir);
					detail_campaign.setMosqueId(get_id_masjid);
					detail_campaign.setMosqueAddress(get_alamat);
					detail_campaign.setImagePath(get_gambar);
					detail_campaign
							.setTargetDonation(get_target_donasi);
					// Donations are set to 0.0 here whatever the campaign.
					detail_campaign.setDonations(0.0);

					tinyDB.putObject("DetailInfaq", detail_campaign);

					Intent i = new Intent(context, DetailInfaqActivity.class);
					context.startActivity(i);
				}
			});

		} else {

			// Any domain other than the three above is handled as a gallery item, which only gets
			// id, name and description.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					data.setId(get_id);
					data.setName(get_judul);
					data.setDescription(get_isi);

					tinyDB.putObject("galleries", data);

					Intent intent = new Intent(context,
							DetailGambarActivity.class);
					context.startActivity(intent);
				}
			});

		}

		return row;
	}

	/** Fungsi releaseMemory */
	public void releaseMemory() {
		imageLoader.clearCache();
	}

	/** Fungsi getHeaderView */
	@Override
	public View getHeaderView(int position, View convertview, ViewGroup parent) {
		HeaderHolder holder;

		if (convertview == null) {
			holder = new HeaderHolder();
			convertview = inflater.inflate(
					R.layout.header_sticky, parent, false);
			holder.textView = (TextView) convertview.findViewById(R.id.text1);
			convertview.setTag(holder);
		} else {
			holder = (HeaderHolder) convertview.getTag();
		}

		// The first ten characters of updatedAt must be a yyyy-MM-dd date for this comparison with
		// today's date to match.
		String systemDate = StaticVariable.getDate("yyyy-MM-dd");
		String updateDate = objects.get(position).getUpdatedAt().substring(0, 10);
		if (systemDate.equals(updateDate)) {
			this.headerChar = "Hari Ini";
		} else {
			this.headerChar = "Sebelumnya";
		}

		String systemDate2 = StaticVariable.getDate("yyyy-MM-dd");
		// Visibility depends only on item 0: if the first item is not from today every header is
		// hidden, otherwise each header shows its own label.
		String updateDate2 = objects.get(0).getUpdatedAt().substring(0, 10);
		if (!systemDate2.equals(updateDate2)) {
			holder.textView.setVisibility(View.GONE);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(headerChar);
		}

		return convertview;
	}

	/** Fungsi getHeaderID */
	@Override
	public String getHeaderId(int position) {

		// Items updated today get today's date as their id and all others share one fixed id, so
		// the list has at most two header groups.
		String systemDate = StaticVariable.getDate("yyyy-MM-dd");
		String updateDate = objects.get(position).getUpdatedAt().substring(0, 10);
		String today = "2015-05-11";

		if (systemDate.equals(updateDate)) {
			today = objects.get(position).getUpdatedAt().substring(0, 10);
		}

		return today;

	}

	/** RecordHolder */
	static class RecordHolder {
		TextView id;
		TextView judul;
		TextView penulis;
		TextView tanggal_ditulis;
		TextView isi;
		ImageView gambar;
	}

	/** HeaderHolder */
	static class HeaderHolder {
		TextView textView;
	}

}
