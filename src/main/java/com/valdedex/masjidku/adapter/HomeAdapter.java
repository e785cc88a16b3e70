/*
 * Binds a mixed home feed of articles, donation campaigns, activities and image galleries into
 * list rows, choosing one of four layouts from each item's domain string. Tapping a row copies its
 * fields into a detail model, stores it in TinyDB and opens the matching detail screen. The
 * donate, follow and unfollow buttons start HTTP requests whose replies return through onFinish,
 * which routes them by the shared type field set by the last request starter. A 40-second Runnable
 * cancels pending requests unless getObject has already marked a reply as received. The alarm
 * button stashes the activity's date and time in fields, opens a time picker and finishes in
 * onTimeSet.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.DetailGambarActivity;
import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.SuksesDonasiArtajasaActivity;
import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.activity.Item;
import com.valdedex.masjidku.model.articledetail.ArticleDetail;
import com.valdedex.masjidku.model.campaigndetail.CampaignDetail;
import com.valdedex.masjidku.model.campaigndetail.Items;
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.model.gallery.Data;
import com.valdedex.masjidku.model.gallery.Galleries;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivity;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivityFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.timepicker.RadialPickerLayout;
import com.valdedex.masjidku.timepicker.TimePickerDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own RequestListener and time picker listener, so every request and the picker report
 * back into this one instance's fields; a second request started before the first replies
 * overwrites type and the stashed ids.
 */
public class HomeAdapter extends BaseAdapter implements RequestListener, TimePickerDialog.OnTimeSetListener{
	Context context;
	FragmentManager fragmentManager;
	/**
	 * Feed items behind the list; the adapter reads them and flips their selected flag, but never
	 * adds or removes entries.
	 */
	ArrayList<com.valdedex.masjidku.model.feed.Item> arrayList;
	/**
	 * Item of the row currently being bound, overwritten on each getView call, so click listeners
	 * copy what they need into final locals instead of reading this field later.
	 */
	com.valdedex.masjidku.model.feed.Item item;
	/**
	 * handler carries the donation timeout and http_handler the follow and unfollow timeouts;
	 * getObject removes http_request from both.
	 */
	Handler handler, http_handler;
	TinyDB tinyDB;
	ImageLoader imageLoader;  
	AlarmHelper alarmHelper;
	SimpleDateFormat sdf;
	Typeface typeface;
	SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);

	/**
	 * Which reply onFinish expects: 1 donations, 2 campaign detail, 3 activity detail, 4 article
	 * detail, 5 follow, 6 unfollow, 7 gallery; getObject resets it to 0, so a later reply falls to
	 * the default branch.
	 */
	int type=0;
	/**
	 * Scratch detail models reused by every row click; their setters are filled just before each
	 * is saved to TinyDB, and the reply handlers may swap them for server objects.
	 */
	Items detail_campaign = new Items();
	Item detail_activity = new Item();
	com.valdedex.masjidku.model.articledetail.Items detail_artikel = new com.valdedex.masjidku.model.articledetail.Items();
	Data data= new Data();
	Activities activity;
	FollowActivity followActivity;
	UnfollowActivity unfollowActivity;
	Donations donations;
	CampaignDetail campaign;
	ArticleDetail article;
	Galleries galleries;
	/**
	 * Values copied from a clicked row so the request methods and reply handlers can use them
	 * after the listener returns; get_id holds the activity id as a string for follow and
	 * unfollow.
	 */
	String get_id,judul_kegiatan, waktu, vaid,email, get_nama_masjid,get_judul;
	String kegiatan_id, bulanan_id, masjid;
	/**
	 * get_ids is the campaign id for the donation request; tahun through menit and ulangan carry
	 * the activity date, time and repeat interval from the alarm click to onTimeSet.
	 */
	int get_ids, tahun, bulan, hari, jam, menit, ulangan;
	/**
	 * Buttons of the activity row bound most recently by getView; follow and unfollow toggle these
	 * directly before the list rebinds.
	 */
	LinearLayout button_daftar, button_terdaftar;

	/**
	 * One slot per endpoint, so the dialog cancel listeners and the timeout can reach the latest
	 * request of each kind.
	 */
	HttpRequest<Donations> httpRequest;
	HttpRequest<CampaignDetail> httpRequest2;
	HttpRequest<Activities> httpRequest3;
	HttpRequest<ArticleDetail> httpRequest4;
	HttpRequest<FollowActivity> httpRequest5;
	HttpRequest<UnfollowActivity> httpRequest6;
	HttpRequest<Galleries> httpRequest7;

	/**
	 * Progress dialog of the latest button click; each click makes a new one, and the reply
	 * handlers and the timeout dismiss it.
	 */
	ProgressDialog pDialog;
	TimePickerDialog timePickerDialog;
    /**
     * Position of the activity row whose follow or unfollow is pending, -1 before the first click.
     */
    int selected = -1;
    /**
     * Records the row for the pending follow or unfollow and asks the list to rebind; follow and
     * unfollow read it back through getSelected.
     */
    public void setSelected(int position){
        selected = position;
        notifyDataSetChanged();
    }
    public int getSelected(){
        return selected;
    }
	
	public HomeAdapter(Context context, FragmentManager fragmentManager, ArrayList<com.valdedex.masjidku.model.feed.Item> arrayList) {
		super();
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.arrayList = arrayList;
		handler = new Handler();
		http_handler = new Handler();
		tinyDB = new TinyDB(context);
		imageLoader = new ImageLoader(context);
		alarmHelper = new AlarmHelper(context);
		// Parser for the 24-hour date-time strings cut out of the campaign and activity extra
		// text.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Medium.ttf");
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public com.valdedex.masjidku.model.feed.Item getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Matches the four values getItemViewType can return, so the list recycles each layout only
	 * into rows of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Any domain other than the four known ones falls through to 0 and is drawn as an article; a
	 * null domain throws, since equals is called on it.
	 */
	@Override
	public int getItemViewType(int position) {
		int tipe = 0;      
		if(arrayList.get(position).getDomain().equals("articles")) 
			tipe = 0;
		else if(arrayList.get(position).getDomain().equals("campaigns")) 
			tipe = 1;
		else if(arrayList.get(position).getDomain().equals("activities")) 
			tipe = 2;
		else if(arrayList.get(position).getDomain().equals("galleries")) 
			tipe = 3;
		return tipe;
	}

	/**
	 * Inflates or reuses a row for the item's type, then binds its fields and attaches fresh click
	 * listeners on every call, so a recycled row never keeps the listener of the item it showed
	 * before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		item = arrayList.get(position);
		RecordHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int tipe = getItemViewType(position);
		
		// A new row gets a RecordHolder with only the views its layout has; the other fields stay
		// null, and because a recycled view comes back only for the same type, binding never
		// touches them.
		if (convertView == null) {            
			if (tipe == 0) {
				convertView = inflater.inflate(R.layout.item_artikel, parent, false);
                holder = new RecordHolder();
                holder.id = (TextView)convertView.findViewById(R.id.id_artikel);
				holder.judul = (TextView)convertView.findViewById(R.id.judul_artikel);
				holder.penulis = (TextView)convertView.findViewById(R.id.penulis_artikel);
				holder.tanggal_mulai = (TextView)convertView.findViewById(R.id.tanggal_ditulis);
				holder.isi = (TextView)convertView.findViewById(R.id.isi_artikel);
				holder.gambar = (ImageView)convertView.findViewById(R.id.gambar_artikel);
	            convertView.setTag(holder);
	        } else if (tipe == 1) {  
	        	convertView = inflater.inflate(R.layout.item_donasi_home, parent, false);
	            holder = new RecordHolder();
	            holder.id = (TextView)convertView.findViewById(R.id.id_donasi_home);
				holder.judul = (TextView)convertView.findViewById(R.id.nama_donasi_home);
				holder.penulis = (TextView)convertView.findViewById(R.id.penulis_donasi_home);
				holder.tanggal_mulai = (TextView)convertView.findViewById(R.id.tanggal_mulai_donasi_home);
				holder.tanggal_akhir = (TextView)convertView.findViewById(R.id.tanggal_akhir_donasi_home);
				holder.isi = (TextView)convertView.findViewById(R.id.keterangan_donasi_home);
				holder.target = (TextView)convertView.findViewById(R.id.target_donasi_home);
				holder.button_donasi = (LinearLayout)convertView.findViewById(R.id.button_donasi_home);
				holder.view = convertView.findViewById(R.id.view);
	            convertView.setTag(holder);
	        } else if (tipe == 2) {
	        	convertView = inflater.inflate(R.layout.item_kegiatan_home, parent, false);
                holder = new RecordHolder();
                holder.id = (TextView)convertView.findViewById(R.id.id_kegiatan_home);
				holder.judul = (TextView)convertView.findViewById(R.id.nama_kegiatan_home);
				holder.penulis = (TextView)convertView.findViewById(R.id.penulis_kegiatan_home);
				holder.tanggal_mulai = (TextView)convertView.findViewById(R.id.tanggal_diposting_kegiatan_home);
				holder.isi = (TextView)convertView.findViewById(R.id.keterangan_kegiatan_home);
				holder.tanggal = (TextView)convertView.findViewById(R.id.tanggal_kegiatan_home);
                holder.perulangan = (TextView)convertView.findViewById(R.id.perulangan_home);
                holder.ulang_jam = (TextView)convertView.findViewById(R.id.ulang_jam);
                holder.pasang_alarm = (LinearLayout) convertView.findViewById(R.id.button_alarm);
                convertView.setTag(holder);
	        } else {
	        	convertView = inflater.inflate(R.layout.item_gambar, parent, false);
                holder = new RecordHolder();
                holder.id = (TextView)convertView.findViewById(R.id.id_gambar);
				holder.judul = (TextView)convertView.findViewById(R.id.judul_gambar);
				holder.penulis = (TextView)convertView.findViewById(R.id.masjid_gambar);
				holder.gambar = (ImageView)convertView.findViewById(R.id.gambar);
	            convertView.setTag(holder);
	        }  
        } else {  
        	// Recycled row: the holder stored at inflation spares the findViewById lookups.
        	holder = (RecordHolder) convertView.getTag();
        }  
		
		// Article row: title in the Oswald typeface, summary with list tags flattened, and the
		// image loaded by its path relative to the dashboard host, with a placeholder drawable
		// until it arrives.
		if (tipe == 0) { 
			holder.judul.setTypeface(typeface);
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			holder.penulis.setText(StaticVariable.getMosqueDate(context, item.getMosqueName(), item.getUpdatedAt()), TextView.BufferType.SPANNABLE);
			holder.tanggal_mulai.setVisibility(View.GONE);
			holder.tanggal_mulai.setText(StaticVariable.getDayDate(item.getUpdatedAt(), context));
			// List markup is stripped before Html.fromHtml: <ul> and </li> vanish, <li> and </ul>
			// become spaces, so "<ul><li>A</li><li>B</li></ul>" turns into " A B ".
			String s1 = item.getSummary().replaceAll("<ul>", "");
			String s2 = s1.replaceAll("<li>"," ");
			String s3 = s2.replaceAll("</li>", "");
			String s4 = s3.replaceAll("</ul>", " ");
			holder.isi.setText(Html.fromHtml(s4));
			imageLoader.DisplayImage("https://dashboard.app-backend.example/"+item.getImagePath(), holder.gambar, 
					R.drawable.background_detail_artikel);
			
			// Row values go into final locals because the listener runs later, when item may
			// already point at another row.
			final int get_id = item.getEntityId();
			final String get_judul = item.getName();
			final String get_masjid = item.getMosqueName();
			final String get_tanggal = item.getUpdatedAt();
			final String get_isi = item.getSummary();
			final String get_gambar = item.getImagePath();
			final int get_id_masjid = item.getMosqueId();
			final String get_alamat = item.getMosqueAddress();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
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
					// The Intent carries no extras; the article is handed over by storing it in
					// TinyDB under this key.
					tinyDB.putObject("DetailArtikel", detail_artikel);

					
					Intent i = new Intent((Activity) context, DetailArtikelActivity.class);
					context.startActivity(i);
				}
			});
		}
		
		else if (tipe == 1) { 
			// Campaign row: its creation date is saved under the entity id on every bind.
			tinyDB.putString("tanggal"+item.getEntityId(), item.getCreatedAt());
			holder.judul.setTypeface(typeface);
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			String s1 = item.getSummary().replaceAll("<ul>", "");
			String s2 = s1.replaceAll("<li>"," ");
			String s3 = s2.replaceAll("</li>", "");
			String s4 = s3.replaceAll("</ul>", " ");
			holder.isi.setText(Html.fromHtml(s4));

			// End date and donation target are cut out of the raw "extra" JSON text
			String tgl_akhir = item.getExtra().substring(13);
			// The end date is the text from offset 13 of extra up to the first "," separator; an
			// extra shorter than 13 characters throws here.
			String[] tgl_akhir1 = tgl_akhir.split("\",\"");
			String tgl_akhir2 = tgl_akhir1[0];
			
			// The target is whatever follows the target_donation key, and the next line drops its
			// last character, so a tail of 500000} becomes 500000; a missing key throws on index
			// 1.
			String target_donasi = item.getExtra().split("\"target_donation\":")[1];
			target_donasi = target_donasi.substring(0,target_donasi.length() - 1);
			holder.penulis.setText(StaticVariable.getMosque2Date(context, item.getMosqueName(), item.getCreatedAt(), 
					tgl_akhir2), TextView.BufferType.SPANNABLE);
			
			// A null target in the text, matched by "ull", shows Rp 0; otherwise the number gets
			// German grouping, so 1500000 shows as "Rp 1.500.000".
			if(!target_donasi.contains("ull")){		    	
				String angka = NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(target_donasi));
				holder.target.setText("Rp "+angka);
			}
			else
				holder.target.setText("Rp 0");

			// Hide the donate button once the campaign end date has passed
			Calendar calendar = Calendar.getInstance();
			try {
				// Reads the end date from offsets 13 to 31 of extra and adds one day, so the
				// button stays until a day past that moment. If parsing fails, calendar keeps its
				// creation moment, no later than now, so the button is hidden unless both readings
				// fall in the same millisecond.
				calendar.setTime(sdf.parse(item.getExtra().substring(13, 31)));
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			
			Calendar now = Calendar.getInstance();
			if(calendar.getTimeInMillis() < now.getTimeInMillis()){
				holder.button_donasi.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			}
			else{
				holder.button_donasi.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
			}
			
			final int id_donasi = item.getEntityId();
			final String nama_masjid = item.getMosqueName();
			final String judul_donasi = item.getName();
			
			// Donate button: opens a cancelable progress dialog, stashes this row's campaign
			// values and, when online, requests a donation account for it with a 40-second
			// timeout.
			holder.button_donasi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					pDialog = new ProgressDialog(context);
					pDialog.setMessage("Loading...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					// Backing out of the dialog cancels the donation request if one has been
					// created.
					pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest != null) {
								httpRequest.cancelRequest();
							}
							
						}
					});
					
					pDialog.show();


					// Stored in fields rather than read from the finals, because get_data and vaid
					// run outside this listener.
					get_ids = id_donasi;
					get_nama_masjid = nama_masjid;
					get_judul = judul_donasi;
					if(Network.isConnectingToInternet(context)){
						get_data();
						Log.d("is_long", is_long+"");
						// The timeout goes on handler; getObject removes it if a reply arrives
						// within 40 seconds.
						handler.postDelayed(http_request, 40000);
					}
					else{
						Toast.makeText(context, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
						pDialog.dismiss();
					}
			
				}
			});
			
			final int get_id = item.getEntityId();
			final String get_judul = item.getName();
			final String get_masjid = item.getMosqueName();
			final String get_tanggal = item.getCreatedAt();
			final String get_tanggal_akhir = tgl_akhir2;
			final String get_isi = item.getSummary();
			final String get_gambar = item.getImagePath();
			final int get_id_masjid = item.getMosqueId();
			final String get_alamat = item.getMosqueAddress();
			final String get_target_donasi = target_donasi;
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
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
					detail_campaign.setTargetDonation(get_target_donasi);
					detail_campaign.setDonations(0.0);
					tinyDB.putObject("DetailInfaq", detail_campaign);
					
					Intent i = new Intent(context, DetailInfaqActivity.class);
					context.startActivity(i);
				}
			});
			// Mosque id and name are rewritten on each campaign bind, so these keys hold the
			// campaign row bound last, not the one clicked.
			tinyDB.remove("id_masjid_donasi");
			tinyDB.remove("nama_masjid_donasi");
			tinyDB.putInt("id_masjid_donasi", item.getMosqueId());
			tinyDB.putString("nama_masjid_donasi", item.getMosqueName());
		}

		else if (tipe == 2) { 
			holder.judul.setTypeface(typeface);
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			holder.penulis.setText(StaticVariable.getMosqueDate(context, item.getMosqueName(), item.getUpdatedAt()), TextView.BufferType.SPANNABLE);
			holder.tanggal_mulai.setVisibility(View.GONE);
			holder.tanggal_mulai.setText(StaticVariable.getDayDate(item.getUpdatedAt(), context));
			String s1 = item.getSummary().replaceAll("<ul>", "");
			String s2 = s1.replaceAll("<li>"," ");
			String s3 = s2.replaceAll("</li>", "");
			String s4 = s3.replaceAll("</ul>", " ");
			holder.isi.setText(Html.fromHtml(s4));

			// Date, hour, minute and repeat mode are cut out of the raw "extra" JSON text
			String tgl_lama = item.getExtra().substring(9);
			// Activity row: the schedule date is the first space-separated token from offset 9 of
			// extra.
			final String tgl = tgl_lama.split(" ")[0];

			// Hour and minute come from fixed offsets 20 and 23, each up to the next colon; with
			// the date at offsets 9 to 18 and a space at 19, text such as yyyy-MM-dd 08:30:00
			// yields "08" and "30".
			String jams_lama = item.getExtra().substring(20);
			final String jams = jams_lama.split(":")[0];

			String menits_lama = item.getExtra().substring(23);
			final String menits = menits_lama.split(":")[0];
			
			// The repeat code is the first character after the repeat key: 0 none, 1 daily, 2
			// weekly, 3 monthly; any other character leaves repeat empty and takes the repeating
			// branch below with blank text.
			String ulang_lama =  item.getExtra().split("\"repeat\":\"")[1];
			final String ulang = ulang_lama.substring(0,1);
			String repeat = "";
			if(ulang.equals("0"))
				repeat = "-";
			else if(ulang.equals("1"))
				repeat = "Setiap Hari";
			else if(ulang.equals("2"))
				repeat = "Setiap Minggu";
			else if(ulang.equals("3"))
				repeat = "Setiap Bulan";

			// One-off activities show the date and the time on separate lines; repeating ones put
			// the time beside the start date and show the repeat label instead.
			if(repeat.equals("-")){
				holder.tanggal.setText(StaticVariable.getDonationDate(tgl, context));
				holder.ulang_jam.setText("Jam Kegiatan");
				holder.perulangan.setText(jams+":"+menits);
			}
			else{
				holder.tanggal.setText(StaticVariable.getDonationDate(tgl, context)+"  "+jams+":"+menits);
				holder.ulang_jam.setText("Perulangan");
				holder.perulangan.setText(repeat);
			}

			// These buttons are looked up on each bind rather than kept in RecordHolder, and the
			// shared fields end up pointing at the last activity row bound.
			button_daftar = (LinearLayout) convertView.findViewById(R.id.button_daftar);
			button_terdaftar = (LinearLayout) convertView.findViewById(R.id.button_terdaftar);

			Calendar calendar = Calendar.getInstance();
			try {
				// Compares against the last second of the scheduled day; if the date fails to
				// parse, calendar keeps its creation moment, which counts as past for one-off
				// activities unless both readings share a millisecond.
				calendar.setTime(sdf.parse(tgl+" 23:59:59"));
			} catch (ParseException e) {
				e.printStackTrace();
			} 

			// A non-repeating activity whose day has passed is shown as already held
			Calendar now = Calendar.getInstance();
			if(calendar.getTimeInMillis() < now.getTimeInMillis() && ulang.equals("0")){
				button_daftar.setVisibility(View.GONE);
				button_terdaftar.setVisibility(View.GONE);
	        	holder.pasang_alarm.setVisibility(View.GONE);
				holder.tanggal.setText("Sudah terlaksana");
				holder.ulang_jam.setVisibility(View.GONE);
				holder.perulangan.setVisibility(View.GONE);
			}
			else {
				holder.pasang_alarm.setVisibility(View.VISIBLE);
				holder.ulang_jam.setVisibility(View.VISIBLE);
				holder.perulangan.setVisibility(View.VISIBLE);

				// The follow state comes from the item's selected flag, which follow and unfollow
				// update before rebinding.
				if(item.getSelected()){
		            button_daftar.setVisibility(View.GONE);
		            button_terdaftar.setVisibility(View.VISIBLE);				
				}
			   else{	
		            button_daftar.setVisibility(View.VISIBLE);
		            button_terdaftar.setVisibility(View.GONE);
			   }			
			}


			// Alarm keys are the entity id behind a prefix digit: entity 42 gives "142" for
			// id_kegiatan and "342" for id_bulanan.
			final String id_activity = Integer.toString(item.getEntityId());
			final String id_kegiatan = "1"+id_activity;
			final String id_bulanan = "3"+id_activity;
			final String nama = item.getMosqueName();
			final String judul_activity = item.getName();
			
			// Follow button: when online, shows the dialog, stashes the id and title, marks the
			// row through setSelected and posts to the followers endpoint with a 40-second timeout
			// on http_handler.
			button_daftar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Network.isConnectingToInternet(context)){
						pDialog = new ProgressDialog(context);
						pDialog.setMessage("Loading...");
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(true);
						pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (httpRequest5 != null) {
									httpRequest5.cancelRequest();
								}
							}
						});
						pDialog.show();
						

						get_id = id_activity;
						judul_kegiatan = judul_activity;
						setSelected(position);
						
						post_activity();
						Log.d("is_long", is_long+"");

						http_handler.postDelayed(http_request, 40000);
					}
					else
						Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
				}
			});
			
			// Unfollow button: same flow as follow, but sends a DELETE to the followers endpoint
			// and lets the dialog cancel httpRequest6.
			button_terdaftar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Network.isConnectingToInternet(context)){
						pDialog = new ProgressDialog(context);
						pDialog.setMessage("Loading...");
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(true);
						pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (httpRequest6 != null) {
									httpRequest6.cancelRequest();
								}
							}
						});
						pDialog.show();
						

						get_id = id_activity;
						judul_kegiatan = judul_activity;
						setSelected(position);
						
						delete_activity();
						Log.d("is_long", is_long+"");
						http_handler.postDelayed(http_request, 40000);
					}
					else
						Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
				}
			});

			// Alarm button: maps the repeat code to an interval in days, then either re-arms an
			// existing alarm or collects the date and time and opens the time picker, which
			// finishes in onTimeSet.
			holder.pasang_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					judul_kegiatan = judul_activity;

					// Repeat interval in days
					int perulangan = 0;
					if(ulang.equals("0"))
						perulangan = 0;
					else if(ulang.equals("1"))
						perulangan = 1;
					else if(ulang.equals("2"))
						perulangan = 7;
					else if(ulang.equals("3"))
						perulangan = 30;

					// checkAlarm runs before the flags are read; if either TinyDB flag for this
					// activity is set, the alarm is re-set with the interval and no picker opens.
					alarmHelper.checkAlarm(id_kegiatan);
					if(tinyDB.getBoolean("alarm_kegiatan"+id_kegiatan) ||	tinyDB.getBoolean("alarm_bulanan"+id_bulanan)){
						Toast toast = Toast.makeText(context, "Alarm kegiatan "+judul_kegiatan+" sudah terpasang", Toast.LENGTH_SHORT);
						toast.show();
						alarmHelper.setNewAlarm(perulangan, id_kegiatan);
					}
					else{ 
						// With no alarm flagged, any alarm under this id is deleted first, then
						// the values onTimeSet needs go into fields, because the picker calls back
						// later.
						alarmHelper.deleteAlarm(id_kegiatan);
						waktu = jams+":"+menits;
						masjid = nama;
						kegiatan_id = id_kegiatan;
						bulanan_id = id_bulanan;
						ulangan = perulangan;
						   
						// Splits the yyyy-MM-dd date by fixed positions; a date shorter than ten
						// characters, or parts that are not numbers, throw here.
						String year = tgl.substring(0,4);
						String month = tgl.substring(5,7);
						String day = tgl.substring(8,10);
						String hour = jams;
						String minute = menits;
										
						tahun = Integer.parseInt(year);
						bulan = Integer.parseInt(month);
						hari = Integer.parseInt(day);
						jam = Integer.parseInt(hour);
						menit = Integer.parseInt(minute);
						
						// The picker starts at the activity's own hour and minute and reports the
						// chosen time to this adapter's onTimeSet.
						timePickerDialog = TimePickerDialog.newInstance(HomeAdapter.this, jam, menit, true, false);
						timePickerDialog.setVibrate(false);
						timePickerDialog.setCloseOnSingleTapMinute(false);
						timePickerDialog.show(fragmentManager, "timepicker");
					}					
				}
			});
			
			final int get_id = item.getEntityId();
			final String get_judul = item.getName();
			final String get_masjid = item.getMosqueName();
			final String get_tanggal = item.getUpdatedAt();
			final String get_isi = item.getSummary();
			final String get_gambar = item.getImagePath();
			final int get_id_masjid = item.getMosqueId();
			final String get_alamat = item.getMosqueAddress();
			final String get_perulangan = ulang;
			final String get_tanggal_kegiatan = tgl;
			final String get_jam = jams;
			final String get_menit = menits;
			
			// Opens the activity detail with the repeat code, schedule date and hour:minute time
			// cut from extra, all handed over through TinyDB.
			convertView.setOnClickListener(new View.OnClickListener() {
				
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
					detail_activity.setTime(get_jam+":"+get_menit);	
					tinyDB.putObject("DetailKegiatan", detail_activity);

					Intent i = new Intent((Activity) context, DetailKegiatanActivity.class);
					context.startActivity(i);
				}
			});
		}
		else {
			// Gallery row: only id, name and description are copied for the detail screen, under
			// the galleries key.
			holder.id.setText(item.getId()+"");
			holder.judul.setTypeface(typeface);
			holder.judul.setText(item.getName());
			holder.penulis.setText(item.getMosqueName()+" - "+StaticVariable.getDayDate(item.getUpdatedAt(), context));
			imageLoader.DisplayImage("https://dashboard.app-backend.example/"+item.getImagePath(), holder.gambar, 
					R.drawable.background_detail_artikel);
			final int get_id = item.getEntityId();
			final String get_judul = item.getName();
			final String get_isi = item.getSummary();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					data.setId(get_id);
					data.setName(get_judul);
					data.setDescription(get_isi);
					tinyDB.putObject("galleries", data);

					Intent intent = new Intent(context, DetailGambarActivity.class);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Holds the views used by all four layouts; each row fills only the ones its layout has.
	 */
	static class RecordHolder{
		TextView id;
		TextView judul;
		TextView penulis;
		TextView tanggal_mulai;
		TextView tanggal_akhir;
		TextView isi;
		ImageView gambar;
		TextView target;
		LinearLayout button_donasi;
        TextView tanggal;
        TextView perulangan;
	    LinearLayout pasang_alarm;
		TextView ulang_jam;
		View view;
    }	
	
	/**
	 * Starts the donation request for campaign get_ids and sends the stored header value; type 1
	 * routes the reply to vaid.
	 */
	public void get_data(){
    	type = 1;
		is_long = false;
		httpRequest = new HttpRequest<Donations>("https://dashboard.app-backend.example/v1/campaigns/"+get_ids+"/donations", RequesMode.Get,
				HomeAdapter.this,new Donations());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(context);
		
    }

    /**
     * Fetches one public activity by get_ids; type 3 routes the reply to kegiatan.
     */
    public void get_detail_activity(){
    	type = 3;
		is_long = false;
		httpRequest3 = new HttpRequest<Activities>("https://dashboard.app-backend.example/v1/publicactivities/"+get_ids, RequesMode.Get,
				HomeAdapter.this,new Activities());
		httpRequest3.setHeader(tinyDB.getString("header"));
		httpRequest3.execute(context);
    }
    
    /**
     * Fetches one public campaign by get_ids; type 2 routes the reply to infaq.
     */
    public void get_detail_campaign(){
    	type = 2;
		is_long = false;
		httpRequest2 = new HttpRequest<CampaignDetail>("https://dashboard.app-backend.example/v1/publiccampaigns/"+get_ids, RequesMode.Get,
				HomeAdapter.this,new CampaignDetail());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(context);
    }
    
    /**
     * Fetches one public article by get_ids; type 4 routes the reply to artikel.
     */
    public void get_detail_artikel(){
    	type = 4;
		is_long = false;
		httpRequest4 = new HttpRequest<ArticleDetail>("https://dashboard.app-backend.example/v1/publicarticles/"+get_ids, RequesMode.Get,
				HomeAdapter.this,new ArticleDetail());
		httpRequest4.setHeader(tinyDB.getString("header"));
		httpRequest4.execute(context);
    }
    
    /**
     * is_long turns true once any reply reaches getObject; each request starter resets it to
     * false, and the timeout acts only while it is still false.
     */
    boolean is_long = false;
    boolean success_follow = false;
    boolean success_unfollow = false;
    // Cancels pending requests if no response arrived before the timeout
    private Runnable http_request = new Runnable() {
		
		@Override
		public void run() {
			Log.d("is_long handler", is_long+"");
			// With no reply yet, it warns about a slow connection, dismisses the dialog and
			// cancels each request slot from httpRequest to httpRequest6 that has been created.
			if(!is_long){
				StaticVariable.showToast((Activity)context, "Koneksi internet lambat!");
				pDialog.dismiss();
				if (httpRequest != null) 
					httpRequest.cancelRequest();
				
				if (httpRequest2 != null) 
					httpRequest2.cancelRequest();
				
				if (httpRequest3 != null) 
					httpRequest3.cancelRequest();
				
				if (httpRequest4 != null) 
					httpRequest4.cancelRequest();
				
				if (httpRequest5 != null) 
					httpRequest5.cancelRequest();
				
				if (httpRequest6 != null) 
					httpRequest6.cancelRequest();
			}
		}
	};
	
    /**
     * Follows activity get_id, passing FollowActivityFalse as the additional type; type 5 routes
     * the reply to follow.
     */
    public void post_activity(){
    	type = 5;
		is_long = false;
		httpRequest5 = new HttpRequest<FollowActivity>("https://dashboard.app-backend.example/v1/activities/"+get_id+"/followers", RequesMode.Post,
				HomeAdapter.this,new FollowActivity());
		httpRequest5.setHeader(tinyDB.getString("header"));
		httpRequest5.setAdditionalT(new FollowActivityFalse());
		httpRequest5.execute(context);
    }
    
    /**
     * Unfollows activity get_id with a DELETE on the same endpoint; type 6 routes the reply to
     * unfollow.
     */
    public void delete_activity(){
    	type = 6;
		is_long = false;
		httpRequest6 = new HttpRequest<UnfollowActivity>("https://dashboard.app-backend.example/v1/activities/"+get_id+"/followers", RequesMode.Delete,
				HomeAdapter.this,new UnfollowActivity());
		httpRequest6.setHeader(tinyDB.getString("header"));
		httpRequest6.setAdditionalT(new UnfollowActivityFalse());
		httpRequest6.execute(context);
    }
    
    /**
     * Fetches one public gallery by get_ids; type 7 routes the reply to gallery.
     */
    public void getGallery(){
    	type = 7;
		is_long = false;
		httpRequest7 = new HttpRequest<Galleries>("https://dashboard.app-backend.example/v1/publicgalleries/"+get_ids, RequesMode.Get,
				HomeAdapter.this,new Galleries());
		httpRequest7.setHeader(tinyDB.getString("header"));
		httpRequest7.execute(context);
    }
    
    /**
     * First step of every reply handler: it clears type and removes the timeout from both handlers
     * so the Runnable can't fire after the reply. On a null reply it shows the given message and
     * closes the dialog, and the caller then returns.
     */
    private void getObject(Object object, String message) {
		type = 0;
		is_long = true;
		handler.removeCallbacks(http_request);
		http_handler.removeCallbacks(http_request);
		if (object == null) {
			StaticVariable.showToast((Activity) context, message);
			pDialog.dismiss();
		}
	}
    
    /**
     * A successful reply replaces the galleries entry in TinyDB with the full Galleries object
     * before the detail screen opens.
     */
    private void gallery(Object object){
    	getObject(object, "Tidak dapat memuat detail gallery gambar!");
    	pDialog.dismiss();
    	if (object == null)
    		return;
        galleries = (Galleries) object;
        if (galleries.getSuccess()) {
        	tinyDB.putObject("galleries", galleries);

        	Intent intent = new Intent(context, DetailGambarActivity.class);
        	context.startActivity(intent);
        }
    }

    private void unfollow(Object object) {
		getObject(object, "Tidak bisa menghapus kegiatan!");
		pDialog.dismiss();
		if (object == null)
			return;
		unfollowActivity = (UnfollowActivity) object;
		if (unfollowActivity.getSuccess()) {
			success_unfollow = true;
			// Clears the pending row's selected flag and rebinds; the shared button fields are
			// also toggled, for the row bound last.
			getItem(getSelected()).setSelected(false);
            notifyDataSetChanged();
            button_daftar.setVisibility(View.VISIBLE);
			button_terdaftar.setVisibility(View.GONE);
			
			// Removes the activity id from the favorit_kegiatan list in TinyDB; parseInt throws if
			// get_id is not numeric.
			tinyDB.removeListInt("favorit_kegiatan", Integer.parseInt(get_id), context);
			Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", context).toString());
			StaticVariable.showToast((Activity) context, "Berhasil menghapus kegiatan " + judul_kegiatan);
		} else {
			StaticVariable.showToast((Activity) context, unfollowActivity.getMessage());
			// "Invalid Token" drops the stored login and restarts at LoginActivity, clearing the
			// task beneath it.
			if(unfollowActivity.getMessage().equals("Invalid Token")){ 
    			tinyDB.remove("login");
        		Intent i = new Intent(context, LoginActivity.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(i);
        	 }

		}
	}
	
	private void follow(Object object) {
		getObject(object, "Tidak bisa mendaftar kegiatan!");
		pDialog.dismiss();
		if (object == null)
			return;
		followActivity = (FollowActivity) object;
		if (followActivity.getSuccess()) {
			success_follow = true;
			// Marks the pending row as followed, so the next bind shows the registered button.
			getItem(getSelected()).setSelected(true);
            notifyDataSetChanged();
            button_daftar.setVisibility(View.GONE);
			button_terdaftar.setVisibility(View.VISIBLE);

			// Adds the followed id to the favorit_kegiatan list.
			tinyDB.addListInt("favorit_kegiatan", Integer.parseInt(get_id), context);
			Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", context).toString());
			StaticVariable.showToast((Activity) context, "Berhasil mendaftar kegiatan " + judul_kegiatan);
		} else {
			StaticVariable.showToast((Activity) context, followActivity.getMessage());
			// Same token handling as in unfollow.
			if(followActivity.getMessage().equals("Invalid Token")){ 
    			tinyDB.remove("login");
        		Intent i = new Intent(context, LoginActivity.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(i);
        	 }
		}
	}

	private void artikel(Object object) {
		getObject(object, "Tidak dapat memuat detail artikel!");
		pDialog.dismiss();
		if (object == null)
			return;
		article = (ArticleDetail) object;
		if (article.getSuccess()) {
			// The server's article replaces the scratch one; its view count is saved under its id,
			// and a flag records that the detail came from the server.
			detail_artikel = article.getData().getItems();
			int id = detail_artikel.getId();
			int viewed = detail_artikel.getViewed();
			tinyDB.putInt("viewedarticles"+id, viewed);
			tinyDB.putBoolean("is_detail_artikel", true);
			tinyDB.putObject("DetailArtikel", detail_artikel);

			Intent i = new Intent((Activity) context, DetailArtikelActivity.class);
			context.startActivity(i);
		} else
			StaticVariable.showToast((Activity) context, article.getMessage());
	}
	
	private void kegiatan(Object object) {
		getObject(object, "Tidak dapat memuat detail kegiatan!");
		pDialog.dismiss();
		if (object == null)
			return;
		activity = (Activities) object;
		if (activity.getSuccess()) {
			// Only the first item of the reply is used; an empty list throws here.
			detail_activity = activity.getData().getItems().get(0);
			int id = detail_activity.getId();
			int viewed = detail_activity.getViewed();
			tinyDB.putInt("viewedactivities"+id, viewed);
			tinyDB.putObject("DetailKegiatan", detail_activity);
			tinyDB.putBoolean("is_detail_kegiatan", true);

			Intent i = new Intent((Activity) context, DetailKegiatanActivity.class);
			context.startActivity(i);
		} else
			StaticVariable.showToast((Activity) context, activity.getMessage());
	}

	private void infaq(Object object) {
		getObject(object, "Tidak dapat memuat detail infaq!");
		pDialog.dismiss();
		if (object == null)
			return;
		campaign = (CampaignDetail) object;
		if (campaign.getSuccess()) {
			// The server's campaign replaces the scratch one and is stored with the
			// is_detail_donasi flag set.
			detail_campaign = campaign.getData().getItems();
			tinyDB.putObject("DetailInfaq", detail_campaign);
			tinyDB.putBoolean("is_detail_donasi", true);

			Intent i = new Intent(context, DetailInfaqActivity.class);
			context.startActivity(i);
		} else 
			StaticVariable.showToast((Activity) context, campaign.getMessage());
	}

	private void vaid(Object object) {
		getObject(object, "Tidak dapat memberikan infaq!");
		pDialog.dismiss();
		if (object == null)
			return;
		donations = (Donations) object;
		vaid = donations.getData().getVaid();
		email = donations.getData().getEmail();
		// On success the virtual account number, title and mosque name go to the success screen,
		// while the campaign id, its vaid and a new-donation flag are recorded in TinyDB.
		if (donations.getSuccess()) {
			Intent i = new Intent(context, SuksesDonasiArtajasaActivity.class);
			i.putExtra("rekening_masjid", vaid);
			i.putExtra("judul", get_judul);
			i.putExtra("nama_masjid", get_nama_masjid);
			tinyDB.addListInt("donasi anda", get_ids, context);
			tinyDB.putString("vaid"+get_ids, vaid);
			tinyDB.putBoolean("tambah donasi", true);
			context.startActivity(i);
		} else {
			StaticVariable.showToast((Activity) context, donations.getMessage());
			if(donations.getMessage().equals("Invalid Token")){ 
    			tinyDB.remove("login");
        		Intent i = new Intent(context, LoginActivity.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(i);
        	 }
		}
	}

	/**
	 * Routes each reply by the type set by the last request starter; 0 and unknown values are
	 * ignored.
	 */
	@Override
	public void onFinish(Object object) {
		switch (type) {
		case 1:
			vaid(object);
			break;
			
		case 2:
			infaq(object);
			break;
			
		case 3:
			kegiatan(object);
			break;
			
		case 4:
			artikel(object);
			break;
			
		case 5:
			follow(object);
			break;
			
		case 6:
			unfollow(object);
			break;
			
		case 7:
			gallery(object);
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Finishes the alarm flow begun by the alarm button: it builds the calendar from the stashed
	 * date and the picked time and schedules the alarm with the stashed interval. It then records
	 * the id in TinyDB, so a later click finds alarm_kegiatan set.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute, jam);
		alarmHelper.setAlarmModel(ulangan,kegiatan_id, judul_kegiatan, masjid, waktu);
		alarmHelper.setAlarmKegiatan(ulangan, kegiatan_id);
		
		Log.d("alarm kegiatan", kegiatan_id+" - "+judul_kegiatan+" - "+masjid+" - "+waktu);
		Log.d("calendar", alarmHelper.getCalendar().toString());
		Log.d("jam menit", hourOfDay+":"+minute);
		tinyDB.putString("id_kegiatan"+kegiatan_id,kegiatan_id);
		tinyDB.addList("list_kegiatan", kegiatan_id);
		tinyDB.putBoolean("alarm_kegiatan"+kegiatan_id, true);
		Log.d("id Kegiatan", tinyDB.getString("id_kegiatan"+kegiatan_id));
		Log.d("judul kegiatan",judul_kegiatan+" "+masjid);
		
		Toast.makeText(context, "Berhasil memasang alarm kegiatan "+judul_kegiatan, Toast.LENGTH_SHORT).show();
	}
}
