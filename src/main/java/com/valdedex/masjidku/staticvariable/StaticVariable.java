/*
 * Holds the app's shared key strings, the prayer-time state kept in static fields, and stateless
 * helpers for dates, styled text, alarms, images and hashes. jadwal_sholat computes the day's
 * times from coordinates and writes both two-digit hour, minute and second strings and
 * decimal-hour doubles. waktu_adzan reads those doubles and strings, so it must run after
 * jadwal_sholat. The date helpers parse server date strings and pass them to TimeAgo, and the span
 * builders wrap those results in colors from resources. All fields are static and shared across
 * the process without locking.
 */
package com.valdedex.masjidku.staticvariable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.AlarmReciever;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.helper.TimeAgo;
import com.valdedex.masjidku.model.SampaiAdzan;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every member is static, so the class holds constants, process-wide prayer-time state and utility
 * functions, and the shown code never creates an instance of it.
 */
public class StaticVariable {
	public final static String valdedex = "Examplesoft";
	
	/**
	 * Each value is the name of the static countdown or result field it pairs with, e.g.
	 * tag_menit_adzan is "menit_adzan", matching the field menit_adzan.
	 */
	public final static String tag_menit_adzan = "menit_adzan";
	public final static String tag_jam_adzan = "jam_adzan";
	public final static String tag_detik_adzan = "detik_adzan";
	public final static String tag_nama_sholat = "nama_sholat";
	public final static String tag_jam_sholat = "jam_sholat";
	
	/**
	 * These keys pair one-to-one with the hour_, minute_ and second_ string fields for imsak and
	 * the five prayers, and each value is that field's own name.
	 */
	public final static String tag_hour_imsak = "hour_imsak";
	public final static String tag_minute_imsak = "minute_imsak";
	public final static String tag_second_imsak = "second_imsak";
	public final static String tag_hour_subuh = "hour_subuh";
	public final static String tag_minute_subuh = "minute_subuh";
	public final static String tag_second_subuh= "second_subuh";
	public final static String tag_hour_dhuhur = "hour_dhuhur";
	public final static String tag_minute_dhuhur = "minute_dhuhur";
	public final static String tag_second_dhuhur= "second_dhuhur";
	public final static String tag_hour_ashar = "hour_ashar";
	public final static String tag_minute_ashar = "minute_ashar";
	public final static String tag_second_ashar= "second_ashar";
	public final static String tag_hour_magrib = "hour_magrib";
	public final static String tag_minute_magrib = "minute_magrib";
	public final static String tag_second_magrib= "second_magrib";
	public final static String tag_hour_isya = "hour_isya";
	public final static String tag_minute_isya = "minute_isya";
	public final static String tag_second_isya= "second_isya";
	
	public final static String TIMEPICKER_TAG = "timepicker";
	public final static String DATEPICKER_TAG = "datepicker";
	
	/**
	 * waktu_adzan writes these. nama_sholat is one of "SUBUH", "DHUHUR", "ASHAR", "MAGRIB", "ISYA"
	 * or "IMSAK", and jam_sholat is that prayer's "HH:mm". Both stay null until the first call.
	 */
	public static String nama_sholat, jam_sholat;
	/**
	 * jadwal_sholat writes these two-digit time parts, so 12.25 hours becomes "12", "15" and "00".
	 * They are null until it runs, and waktu_adzan concatenates them into jam_sholat.
	 */
	public static String hour_imsak,minute_imsak,second_imsak;
	public static String hour_subuh,minute_subuh,second_subuh;
	public static String hour_dhuhur,minute_dhuhur,second_dhuhur;
	public static String hour_ashar,minute_ashar,second_ashar;
	public static String hour_magrib,minute_magrib,second_magrib;
	public static String hour_isya,minute_isya,second_isya;
	/**
	 * These are the same times as decimal local hours, so 4.5 means 04:30:00. They default to 0.0
	 * until jadwal_sholat assigns them, and waktu_adzan compares the current hour against them.
	 */
	public static double jam_imsak,jam_subuh, jam_dhuhur, jam_ashar, jam_magrib, jam_isya;
	/**
	 * waktu_adzan fills these with the countdown to the next prayer as zero-padded hours, minutes
	 * and seconds.
	 */
	public static String jam_adzan,menit_adzan,detik_adzan;
	/**
	 * jadwal_sholat sets this whole-hour offset from the two hour digits of the "Z" text only, so
	 * "+0530" becomes 5 and the half hour is dropped.
	 */
	public static int gmt;
	
	public static final int id_share = 1;
	public static final int id_laporkan = 2;
	public static final int id_profile = 3;
	
	public static final String jadwalSholat = "JadwalSholat";
	public static final String kiblat = "Kiblat";
	public static final String pilihMasjid = "PilihMasjid";
	
	public static final String beranda = "Beranda";
	public static final String kegiatan = "Kegiatan";
	public static final String infaq = "Infaq";
	public static final String artikel = "Artikel";
	public static final String masjidku = "MasjidKu";
	public static final String rekomendasi = "Rekomendasi";
	
	public static final String pendaftaran = "Pendaftaran";
	public static final String qiblat = "Qiblat";
	public static final String login = "login";
	public static final String notification = "notification";
	
	public static final String get_notification = "get_notification";
	public static final String status = "status";
	public static final String forgot_password = "Lupa password Anda?";
	public static final String text_login = "Login";
	public static final String text_logout = "Logout";
	
	public static final String profil_masjid = "ProfilMasjid";
	public static final String rekening_masjid = "rekening_masjid";
	public static final String rekeningMasjid = "RekeningMasjid";
	public static final String rekeningArtajasa = "RekeningArtajasa";
	public static final String kegiatan_terlaksana = "KegiatanTerlaksana";
	
	public static final String launch_time = "launch_time";
	public static final String beri_donasi = "beri donasi";
	public static final String donasi_anda = "donasi anda";
	
	public static final String semua = "Semua";
	public static final String masjid_favorit = "MasjidFavorit";
	public static final String infaqAnda = "InfaqAnda";
	public static final String infaqMasjid = "InfaqMasjid";
	public static final String artikelLainnya = "ArtikelLainnya";
	public static final String artikelDiikuti = "ArtikelDiikuti";
	public static final String semuaArtikel = "SemuaArtikel";
	public static final String semuaMasjid = "SemuaMasjid";
	public static final String semuaInfaq = "SemuaInfaq";
	public static final String detailKegiatan = "DetailKegiatan";
	public static final String detailArtikel = "DetailArtikel";
	public static final String detailInfaq = "DetailInfaq";
	public static final String detailInfaqAnda = "DetailInfaqAnda";
	
	public final static String api_key = "YOUR_API_KEY";
	public final static String facebook_app_id = "YOUR_FACEBOOK_APP_ID";
	public final static String id = "id";
	public final static String id_pager = "id_pager";
	public final static String name = "name";
	public final static String token = "token";
	public final static String description = "description";
	public final static String push_token = "push_token";
	public final static String fields = "fields";
	public final static String all_mosques = "all_mosques";
	
	public final static String password = "password";
	public final static String password_confirmation = "password_confirmation";
	public final static String email = "email";
	public final static String phone = "phone";
	public final static String all_activity = "all_activity";
	
	public final static String facebook = "Facebook";
	public final static String twitter = "Twitter";
	public final static String website = "Website";
	public final static String domain = "domain";
	public final static String latitude = "Latitude";
	public final static String longitude = "Longitude";
	public final static String altitude = "Altitude";
	public final static String key = "key";
	public final static String koordinat = "koordinat";
	
	public final static String rekomendasiMasjid = "rekomendasiMasjid";
	public final static String masjidFavoritTemp = "masjidFavoritTemp";
	public final static String posisi = "posisi";
	public final static String is_rate = "is_rate";
	public final static String is_load_more = "is_load_more";
	public final static String masjidAdmin = "masjidAdmin";
	public final static String idMasjidAdmin = "idMasjidAdmin";
	public final static String city_id = "city_id";
	public final static String locality = "locality";
	
	public final static String reminder = "reminder";
	public final static String jam = "jam";
	public final static String page = "page";
	public final static String time = "time";
	public final static String viewed = "viewed";
	public final static String mosque_id = "mosque_id";
	
	public final static String kegiatan_anda = "kegiatan anda";
	public final static String masjid_follow = "masjid follow";
	public final static String masjid_tedekat = "MasjidTerdekat";
	public final static String detail_masjid = "detail_masjid";
	public final static String toc = "Term of Condition";
	public final static String faq = "FAQ";
	
	/**
	 * These are user-facing messages, and object_null ends in a space so a subject can be appended
	 * after it.
	 */
	public final static String no_internet = "Tidak ada koneksi internet!";
	public final static String object_null = "Tidak dapat memuat ";
	public final static String slow_response = "Koneksi internet lambat!";
	public final static String ok = "ok";
	
	/**
	 * String.format fills the single %s slot with body text, and the wrapper sets line height and
	 * font size for that text.
	 */
	public final static String text = "<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>";
	public final static String tutorial = "Tutorial";
	public final static String pengaturan = "Pengaturan";
	public final static String referral_mosque_id = "referral_mosque_id";
	public final static String alarm_kegiatan = "alarm_kegiatan";
	public final static String is_alarm_sholat = "is_alarm_sholat";
	
	public final static String list_kegiatan = "list_kegiatan";
	public final static String id_kegiatan = "id_kegiatan";
	public final static String list_id = "list_id";
	public final static String alamat_masjid = "alamat masjid";
	public final static String nama_masjid = "nama_masjid";
	public final static String id_masjid = "id masjid";
	public final static String nama = "nama";
	public final static String tanggal = "tanggal";
	public final static String perulangan = "perulangan";
	public final static String day = "day";
	public final static String gambar = "gambar";
	public final static String gambar_kegiatan = "gambar_kegiatan";
	public final static String judul = "judul";
	public final static String isi = "isi";
	public final static String detail_kegiatan = "detail_kegiatan";
	public final static String kegiatanDiikuti = "KegiatanDiikuti";
	public final static String semuaKegiatan = "SemuaKegiatan";
	public final static String kegiatanDiikutiTerlaksana = "KegiatanDiikutiTerlaksana";
	public final static String kegiatanAkanDatang = "KegiatanAkanDatang";
	public final static String isi_kegiatan = "isi_kegiatan";
	public final static String tanggal_akhir = "tanggal_akhir";
	
	public final static String is_kegiatan = "is_kegiatan";
	public final static String isEdit = "isEdit";
	public final static String isUpdate = "isUpdate";
	public final static String serializeable = "serializeable";
	public final static String month = "month";
	public final static String year = "year";
	public final static String is_skip = "is_skip";
	
	public final static String address = "Address";
	public final static String alamatEn = "address";
	public final static String alamat = "alamat";
	public final static String skip = "Skip";
	public final static String isi_artikel = "isi_artikel";
	
	public final static String penulis = "penulis";
	public final static String author = "author";
	public final static String tanggal_posting = "tanggal_posting";
	public final static String mosque_ids = "mosque_ids";
	public final static String email_masjidku = "Email";
	public final static String gambar_artikel = "gambar_artikel";
	
	public final static String detail_artikel = "detail_artikel";
	public final static String judul_artikel = "judul_artikel";
	public final static String image_path = "image_path";
	public final static String is_artikel = "is_artikel";
	
	public final static String penulis_artikel = "penulis_artikel";
	public final static String is_detail_artikel = "is_detail_artikel";
	public final static String masjid_artikel = "masjid_artikel";
	public final static String id_masjid_artikel = "id_masjid_artikel";
	public final static String alamat_masjid_artikel = "alamat_masjid_artikel";
	public final static String id_artikel = "id_artikel";
	public final static String adminArtikel = "AdminArtikel";
	
	public final static String is_donasi = "is_donasi";
	public final static String is_donasi_anda = "is_donasi_anda";
	public final static String tambah_donasi = "tambah donasi";
	public final static String detail_donasi = "detail_donasi";
	public final static String is_detail_donasi = "is_detail_donasi";
	public final static String gambar_donasi = "gambar_donasi";
	public final static String jumlah_donasi = "jumlah_donasi";
	
	public final static String target_donasi = "target_donasi";
	public final static String id_entity = "id_entity";
	public final static String entity_id = "entity_id";
	public final static String donasi_terkumpul = "donasi_terkumpul";
	public final static String nama_masjid_donasi = "nama_masjid_donasi";
	public final static String id_masjid_donasi = "id_masjid_donasi";
	public final static String list_rekening = "list_rekening";
	
	public final static String nama_bank = "nama_bank";
	public final static String no_rekening = "no_rekening";
	public final static String pemilik_rekening = "pemilik_rekening";
	public final static String total = "total";
	public final static String persentase = "persentase";
	public final static String donasi_kegiatan = "donasi_kegiatan";
	
	public final static String vaid = "vaid";
	public final static String mPause = "mPause";
	public final static String action = "action";
	public final static String isEditKegiatan = "isEditKegiatan";
	public final static String is_first = "is_first";
	public final static String date = "date";
	
	public final static String isHome = "isHome";
	public final static String all_campaign = "all_campaign";
	public final static String isi_donasi = "isi_donasi";
	public final static String kegiatan_past = "kegiatan_past";
	public final static String donasi = "donasi";

	public final static String article = "article";
	public final static String isGetNotification = "isGetNotification";
	public final static String message = "message";
	public final static String all_article = "all_article";
	public final static String feed = "feed";
	public final static String header = "header";
	public final static String hapus = "hapus";
	
	public final static String favorit = "favorit";
	public final static String favorit_kegiatan = "favorit_kegiatan";
	public final static String subuh = "subuh";
	public final static String dhuhur = "dhuhur";
	public final static String ashar = "ashar";
	public final static String magrib = "magrib";
	public final static String isya = "isya";
	
	public final static String imsak = "imsak";
	public final static String is_kegiatan_anda = "is_kegiatan_anda";
	public final static String isMasjid = "isMasjid";
	public final static String isMasjidTerdekat = "isMasjidTerdekat";
	public final static String imsakVisible = "imsakVisible";
	public final static String isImsakVisible = "isImsakVisible";
	
	public final static String refresh_token = "refresh_token";
	public final static String adminKegiatanPast = "AdminKegiatanPast";
	public final static String adminKegiatanUpcoming = "AdminKegiatanUpcoming";
	public final static String image_file = "image_file";
	
	public final static String mosques = "mosques";
	public final static String citiesMosque = "citiesMosque";
	public final static String cities = "cities";
	public final static String articles = "articles";
	public final static String galleries = "galleries";
	public final static String is_detail_kegiatan = "is_detail_kegiatan";
	public final static String is_detail_masjid = "is_detail_masjid";
	public final static String masjid = "masjid";
	public final static String contact_person = "contact_person";
	public final static String contact_number = "contact_number";
	public final static String laporkan = "Laporkan";
	
	public final static String pemberitahuan = "Pemberitahuan";
	public final static String tentang = "Tentang";
	public final static String tanggal_ditulis_artikel = "tanggal_ditulis_artikel";

	public final static String berandaMasjid = "BerandaMasjid";
	public final static String alarm_bulanan = "alarm_bulanan";

	// convert scale views
	public static String getFollower(int follow){
		// Counts below 1000 are returned as plain digits. Larger counts are divided by 1000 and
		// formatted with at most one decimal plus "K", so 1000 gives "1K" and 1250 gives "1.2K",
		// because DecimalFormat rounds half-even. There is no larger unit, so 2500000 gives
		// "2500K". The decimal separator follows the default locale.
		String follower;
		if(follow >= 1000){
			// Multiplying by 1.00 makes the division floating-point, whereas plain int division
			// would turn 1250 into 1.
			double k = follow*1.00/1000;
			DecimalFormat df = new DecimalFormat("#.#");
			follower = String.valueOf(df.format(k))+"K";
		}
		else{
			follower = String.valueOf(follow);
		}
		return follower;
	}
	// delete the prayer alarms and cancel every activity alarm
	public static void deleteAlarm(Context context, SetAlarm alarm){
		// Prayer alarms are cleared in SQLite first, then the activity ids stored under
		// list_kegiatan are walked. Only ids whose alarm_kegiatan or alarm_bulanan flag is true
		// are cancelled, and for those the id_kegiatan, alarm_kegiatan and alarm_bulanan entries
		// are removed. Each key is the prefix plus the id, so id "42" uses "alarm_kegiatan42". The
		// list_kegiatan list itself is left unchanged.
		TinyDB tinyDB = new TinyDB(context);
		SQLite.getInstance(context).deleteAlarm("sholat");
    	
    	ArrayList<String> arrayList = tinyDB.getList(StaticVariable.list_kegiatan);
		
		for(int i=0;i<arrayList.size();i++){
			if(tinyDB.getBoolean(StaticVariable.alarm_kegiatan + arrayList.get(i)) ||
					tinyDB.getBoolean(StaticVariable.alarm_bulanan + arrayList.get(i))){
	        	
	        	// Each stored id doubles as the integer alarm id, so a non-numeric entry makes
	        	// Integer.parseInt throw NumberFormatException and stops the loop.
	        	alarm.CancelAlarm(context, Integer.parseInt(arrayList.get(i)));
	        	tinyDB.remove(StaticVariable.id_kegiatan + arrayList.get(i));
	        	tinyDB.remove(StaticVariable.alarm_kegiatan + arrayList.get(i));
	        	tinyDB.remove(StaticVariable.alarm_bulanan + arrayList.get(i));
			}
		}
	} 
	
	// cancel the alarm of the given activity or monthly reminder
	public static void deleteAlarm(Context context, AlarmReciever alarm, String id_kegiatan, String id_bulanan){
		// Alarms are cancelled only for ids in list_kegiatan for which checkAlarm returns false.
		// An id equal to id_kegiatan loses its id_kegiatan and alarm_kegiatan keys. Otherwise, an
		// id equal to id_bulanan loses its id_kegiatan and alarm_bulanan keys. If both arguments
		// name the same id, only the first branch runs, and a null argument never matches because
		// equals(null) is false.
		TinyDB tinyDB = new TinyDB(context);
		
		ArrayList<String> arrayList = tinyDB.getList(StaticVariable.list_kegiatan);
		
		for(int i=0;i<arrayList.size();i++){
			// checkAlarm runs for every entry before the id comparisons, so each entry is parsed
			// to int even when it matches neither argument.
			if(!alarm.checkAlarm(context, Integer.parseInt(arrayList.get(i)))){
				if(arrayList.get(i).equals(id_kegiatan)){
					
					alarm.CancelAlarm(context, Integer.parseInt(arrayList.get(i)));
		        	tinyDB.remove(StaticVariable.id_kegiatan + arrayList.get(i));
		        	tinyDB.remove(StaticVariable.alarm_kegiatan + arrayList.get(i));
	        	}
				else if(arrayList.get(i).equals(id_bulanan)){
					
					alarm.CancelAlarm(context, Integer.parseInt(arrayList.get(i)));
		        	tinyDB.remove(StaticVariable.id_kegiatan + arrayList.get(i));
	        		tinyDB.remove(StaticVariable.alarm_bulanan + arrayList.get(i));
				}
			}
		}
	}
	
	// show a long toast on the UI thread
	public static void showToast(final Activity activity, final String text) {
        // A null activity shows nothing. Posting through runOnUiThread lets background threads
        // call this, and any exception from building or showing the toast is swallowed.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
	
	// create a spannable text for mosque and content
	public static SpannableStringBuilder getMosqueSummary(
			Context context,
			String mosque,
			String summary) {
		
		// Builds "mosque - summary", with the mosque name and separator in bold and the summary
		// tinted with R.color.text_notifikasi. Flag 0 is passed as the span flags for every span.
		Resources res = context.getResources();
		SpannableStringBuilder chooseColor = new SpannableStringBuilder();
		
		SpannableString font = new SpannableString(mosque + " - ");
        int flag = 0;
        
        // The bold span runs from 0 to font.length(), so it covers the " - " separator as well as
        // the name.
        font.setSpan(new StyleSpan(Typeface.BOLD), 0, font.length(), flag);
        chooseColor.append(font);
		
		font = new SpannableString(summary);
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_notifikasi)), 0, font.length(), flag);
        chooseColor.append(font);
        
		return chooseColor;
	}
	
	/**
	 * Builds the mosque name in R.color.button, then three spaces, then a date from getDayDate in
	 * R.color.text_tanggal. When the date cannot be parsed, getDayDate returns "", so only the
	 * name and spaces remain. A null createAt throws from its length() call.
	 */
	public static SpannableStringBuilder getMosqueDate(
			Context context,
			String mosque,
			String createAt) {
		
		Resources res = context.getResources();
		SpannableStringBuilder chooseColor = new SpannableStringBuilder();
		
		SpannableString font = new SpannableString(mosque + "   ");
        int flag = 0;
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.button)), 0, font.length(), flag);
        chooseColor.append(font);
		
        font = new SpannableString(getDayDate(createAt, context));
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_tanggal)), 0, font.length(), flag);
        chooseColor.append(font);
        
		return chooseColor;
	}
	
	/**
	 * The name and the getFormatDate text both use R.color.button, joined by " - ", so the two
	 * pieces differ only in content, not color.
	 */
	public static SpannableStringBuilder getMosquePosting(
			Context context,
			String mosque,
			String createAt) {
		
		Resources res = context.getResources();
		SpannableStringBuilder chooseColor = new SpannableStringBuilder();
		
		SpannableString font = new SpannableString(mosque + " - ");
        int flag = 0;
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.button)), 0, font.length(), flag);
        chooseColor.append(font);
        
        font = new SpannableString(getFormatDate(createAt, context));
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.button)), 0, font.length(), flag);
        chooseColor.append(font);
        
		return chooseColor;
	}
	
	/**
	 * This overloads the two-argument getDonationDate by parameter list: this one returns spans,
	 * the other a plain string. The end text is "Berakhir pada " followed by getFormatDate's
	 * result, not the overload's timeAgoDate result.
	 */
	public static SpannableStringBuilder getDonationDate(
			Context context,
			String mosque,
			String createAt) {
		
		Resources res = context.getResources();
		SpannableStringBuilder chooseColor = new SpannableStringBuilder();
		
		SpannableString font = new SpannableString(mosque + "   ");
        int flag = 0;
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.button)), 0, font.length(), flag);
        chooseColor.append(font);
		
		font = new SpannableString("Berakhir pada " + getFormatDate(createAt, context));
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_tanggal)), 0, font.length(), flag);
        chooseColor.append(font);
        
		return chooseColor;
	}
	
	/**
	 * Shows the mosque name followed by a start–end range, and both dates come from
	 * getDonationDate(String, Context), that is, TimeAgo.timeAgoDate.
	 */
	public static SpannableStringBuilder getMosque2Date(
			Context context,
			String mosque,
			String createAt,
			String endDate) {
		
		Resources res = context.getResources();
		SpannableStringBuilder chooseColor = new SpannableStringBuilder();
		
		SpannableString font = new SpannableString(mosque + "   ");
        int flag = 0;
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.button)), 0, font.length(), flag);
        chooseColor.append(font);
		
		// The " - " separator is appended inside the start piece, so it takes the text_tanggal
		// color too. If the start date fails to parse, this piece is just " - ".
		font = new SpannableString(getDonationDate(createAt, context) + " - ");
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_tanggal)), 0, font.length(), flag);
        chooseColor.append(font);
        
        font = new SpannableString(getDonationDate(endDate, context));
        
        font.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_tanggal)), 0, font.length(), flag);
        chooseColor.append(font);
        
		return chooseColor;
	}
	
	/**
	 * Maps English day names to Indonesian ones case-insensitively, so "monday" or "MONDAY" gives
	 * "Senin". Any other string is returned unchanged, and null throws NullPointerException. It
	 * pairs with getDate, whose English locale makes a pattern such as "EEEE" yield English names.
	 */
	public static String ganti_hari(String nama_hari){
		if (nama_hari.equalsIgnoreCase("Sunday")) {
			nama_hari = "Minggu";
		} else if (nama_hari.equalsIgnoreCase("Monday")) {
			nama_hari = "Senin";
		} else if (nama_hari.equalsIgnoreCase("Tuesday")) {
			nama_hari = "Selasa";
		} else if (nama_hari.equalsIgnoreCase("Wednesday")) {
			nama_hari = "Rabu";
		} else if (nama_hari.equalsIgnoreCase("Thursday")) {
			nama_hari = "Kamis";
		} else if (nama_hari.equalsIgnoreCase("Friday")) {
			nama_hari = "Jumat";
		} else if (nama_hari.equalsIgnoreCase("Saturday")) {
			nama_hari = "Sabtu";
		}
		return nama_hari;
	}
	
	/**
	 * Joins the ids with commas and no trailing comma, so [3, 7, 9] gives "3,7,9" and an empty
	 * list gives "". The last-index check decides where the comma is left out.
	 */
	public static String getFollow(ArrayList<Integer> masjid){
		String masjid_follow = "";
		
		for(int i=0;i<masjid.size();i++){
			if(i == (masjid.size()-1)){
				masjid_follow = masjid_follow + masjid.get(i);
			}
			else{
				masjid_follow = masjid_follow + masjid.get(i) + ",";
			}
		}
		return masjid_follow;
	}
	
	/**
	 * Formats the current moment through TimeAgo.timeAgoDate, and any exception is logged and ""
	 * is returned.
	 */
	public static String getCurrentDate(Context context){
		Calendar cal = Calendar.getInstance();
		TimeAgo timeAgo = new TimeAgo(context);
		String tanggal ="";
		try {
			Date current_date = cal.getTime();
			tanggal = timeAgo.timeAgoDate(current_date);
		} catch (Exception e) {
			Log.d("message",e.getMessage());
		}
		return tanggal;
	}
	
	/**
	 * Formats the current moment with the caller's pattern in Locale.ENGLISH, so month and day
	 * names are English whatever the device language. An invalid pattern throws
	 * IllegalArgumentException from the SimpleDateFormat constructor.
	 */
	public static String getDate(String pattern){
		Calendar cal = Calendar.getInstance();
		Date current_date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		String tanggal = format.format(current_date).toString();
		
		return tanggal;
	}
	
	/**
	 * Inputs longer than 10 characters are read as "yyyy-MM-dd HH:mm:ss" and others as
	 * "yyyy-MM-dd", so a bare date of exactly 10 characters takes the second pattern. The parsed
	 * date goes to TimeAgo.timeAgo with false. A ParseException is printed and "" is returned.
	 * Parsing uses the device's default time zone.
	 */
	public static String getFormatDate(String create_at, Context context){
		SimpleDateFormat format;
		String tanggal = "";
		TimeAgo timeAgo = new TimeAgo(context);
		if(create_at.length() > 10){
			format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		}
		else{
			format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		}
		try {
			Date date = format.parse(create_at);
			tanggal = timeAgo.timeAgo(date, false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tanggal;
	}
	
	/**
	 * Uses the same pattern choice and failure handling as getFormatDate, but hands the parsed
	 * date to TimeAgo.timeAgoDate.
	 */
	public static String getDonationDate(String create_at, Context context){
		SimpleDateFormat format;
		String tanggal = "";
		TimeAgo timeAgo = new TimeAgo(context);
		if(create_at.length() > 10){
			format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		}
		else{
			format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		}
		try {
			Date date = format.parse(create_at);
			tanggal = timeAgo.timeAgoDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tanggal;
	}
	
	/**
	 * Same as getFormatDate except that it calls TimeAgo.timeAgo with true.
	 */
	public static String getDayDate(String create_at, Context context){
		SimpleDateFormat format;
		String tanggal = "";
		TimeAgo timeAgo = new TimeAgo(context);
		if(create_at.length() > 10){
			format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		}
		else{
			format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		}
		try {
			Date date = format.parse(create_at);
			tanggal = timeAgo.timeAgo(date, true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tanggal;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeInDeviceLocale(String date){
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		
		// The "Z" pattern yields text such as "+0700", and "GMT" followed by that text forms a
		// custom zone id that TimeZone.getTimeZone accepts.
		SimpleDateFormat simple_gmt = new SimpleDateFormat("Z", Locale.getDefault());
		String get_gmt = simple_gmt.format(currentDate).toString();
		
		SimpleDateFormat sdfgmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfgmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdfmad = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfmad.setTimeZone(TimeZone.getTimeZone("GMT"+get_gmt));
		Date inptdate = null;
		try {
			inptdate = sdfgmt.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return sdfmad.format(inptdate);
	}
	
	/**
	 * Loads an animation resource by id. loadAnimation is static, so the AnimationUtils instance
	 * serves only as the call target.
	 */
	public static Animation selectAnimation(Context context, int anim){
		AnimationUtils animationUtils = new AnimationUtils();
        return animationUtils.loadAnimation(context, anim);
	}
	
    public final static int max_launch = 5;
    public final static String badge_count = "badge_count";
	
	public final static String getPushNotification ="getPushNotification";
	
	public final static String repeat = "repeat";
	
	public final static String detailGambar = "detailGambar";
	public final static String follow = "follow";
	public final static String unfollow = "unfollow";
	
	public final static String is_home = "is_home";
	public final static String is_pilih_masjid = "is_pilih_masjid";
	public final static String minute = "minute";
	public final static String hour = "hour";
	
	/**
	 * Finds the next prayer and the time left until it, using the decimal hours from
	 * jadwal_sholat. Each of the five prayers adds one entry to jamSampai: the hours left today if
	 * it is still ahead, otherwise 24 minus now plus today's jam_imsak or jam_subuh. The smallest
	 * entry wins. At 16.0, with ashar 15.5, magrib 17.75, isya 19.0 and subuh 4.5, the passed
	 * prayers give 24 − 16 + 4.5 = 12.5 and magrib gives 1.75. So nama_sholat is "MAGRIB" and the
	 * countdown is "01", "45", "00".
	 */
	public static void waktu_adzan(Context context){
		TinyDB tinyDB = new TinyDB(context);
		double min = 0, jam_sekarang;
		
		ArrayList<SampaiAdzan> jamSholat = new ArrayList<SampaiAdzan>();
		ArrayList<SampaiAdzan> jamSampai = new ArrayList<SampaiAdzan>();
		
		Calendar my_calendar = Calendar.getInstance();
		
		// Calendar.getInstance uses the default zone, so the current hour is local device time,
		// the same frame in which jadwal_sholat's gmt shift expresses the prayer hours.
		double detik = my_calendar.get(Calendar.SECOND);
		double menit = my_calendar.get(Calendar.MINUTE);
		double jam = my_calendar.get(Calendar.HOUR_OF_DAY);
		
		// hitung jam sekarang dalam bentuk jumlah jam
		jam_sekarang = (menit/60.0)+jam+(detik/3600.0);
		
		jamSholat.add(new SampaiAdzan(jam_subuh,"SUBUH"));
		jamSholat.add(new SampaiAdzan(jam_dhuhur,"DHUHUR"));
		jamSholat.add(new SampaiAdzan(jam_ashar,"ASHAR"));
		jamSholat.add(new SampaiAdzan(jam_magrib,"MAGRIB"));
		jamSholat.add(new SampaiAdzan(jam_isya,"ISYA"));
		
		for (int i = 0; i < jamSholat.size(); i++) {
			if(jam_sekarang < jamSholat.get(i).getJam_sampai()){
				double jam_sampai = jamSholat.get(i).getJam_sampai()-jam_sekarang;
				jamSampai.add(new SampaiAdzan(jam_sampai,jamSholat.get(i).getSholat()));
			}
			else{
				// With imsakVisible set to 1, a passed prayer counts down to jam_imsak instead of
				// jam_subuh, and its stored name becomes "IMSAK".
				if(tinyDB.getInt(StaticVariable.imsakVisible) ==  1){
					double jam_sampai = 24 - jam_sekarang + jam_imsak;
					jamSampai.add(new SampaiAdzan(jam_sampai,"IMSAK"));
				}
				else{
					double jam_sampai = 24 - jam_sekarang + jam_subuh;
					jamSampai.add(new SampaiAdzan(jam_sampai,"SUBUH"));
				}
				
			}
		}
		for (int j = 0; j < jamSampai.size(); j++) {
			
			// min starts at 0, so the first pass seeds it with the first entry. Because the test
			// is <=, the later of two equal entries wins, e.g. several passed prayers that all
			// hold 12.5 end with the last one's name.
			if(min == 0){
				min = jamSampai.get(0).getJam_sampai();
			}
			
			if(jamSampai.get(j).getJam_sampai() <= min){
				min = jamSampai.get(j).getJam_sampai();
				nama_sholat = jamSampai.get(j).getSholat();
			}
		}
		
		// An "IMSAK" result matches none of these branches and is handled after the chain.
		if(nama_sholat.equals("SUBUH")){
			jam_sholat = hour_subuh + ":" + minute_subuh;
		}
		else if(nama_sholat.equals("DHUHUR")){
			jam_sholat = hour_dhuhur + ":" + minute_dhuhur;
		}
		else if(nama_sholat.equals("ASHAR")){
			jam_sholat = hour_ashar + ":" + minute_ashar;
		}
		else if(nama_sholat.equals("MAGRIB")){
			jam_sholat = hour_magrib + ":" + minute_magrib;
		}
		else if(nama_sholat.equals("ISYA")){
			jam_sholat = hour_isya + ":" + minute_isya;
		}
		
		if(tinyDB.getInt(StaticVariable.imsakVisible) ==  1 && nama_sholat.equals("IMSAK")){
			jam_sholat = hour_imsak + ":" + minute_imsak;
		}
		
		// Hours are truncated, not rounded, and padded with a zero only when they are a single
		// digit.
		jam_adzan = Integer.toString((int)min);
		if (jam_adzan.length() == 1)
			jam_adzan = "0" + jam_adzan;
		
		// 60 * min % 60 keeps the minutes within the hour, and 3600 * min % 60 keeps the seconds
		// within the minute. For 1.75 that is 105 % 60 = 45 and 6300 % 60 = 0.
		menit_adzan = Integer.toString((int) Math.floor(60 * min % 60));
        if (menit_adzan.length() == 1)
        	menit_adzan = "0" + menit_adzan;
        
        detik_adzan = Integer.toString((int) Math.floor(3600 * min % 60));
        if (detik_adzan.length() == 1)
        	detik_adzan = "0" + detik_adzan; // pembulatan ke bawah
	}
	
	/**
	 * Computes today's prayer times for the given coordinates, with longitude and latitude in
	 * degrees, east and north positive. It builds a Julian date for the start of the local day.
	 * For each prayer it estimates that prayer's moment, re-evaluates solar declination and the
	 * equation of time there, and turns the resulting hour angle into local decimal hours. Dhuhur
	 * falls at solar noon, ashar, magrib and isya after it, and subuh before it. Each result is
	 * stored in jam_* and split into two-digit strings, and imsak is derived last from subuh.
	 */
	public static void jadwal_sholat(double longitude, double latitude, double altitude){
		double tinggi_tempat;
		
		// A non-positive altitude is replaced by 50. The value only feeds the magrib horizon-dip
		// term, which takes its square root, so the replacement also keeps that root away from
		// negative input.
		if (altitude <= 0)
			tinggi_tempat = 50;
		else
			tinggi_tempat = altitude;
		
		Calendar my_calendar = Calendar.getInstance();
		Date current_date = my_calendar.getTime();
		
		SimpleDateFormat simple_day = new SimpleDateFormat("dd", Locale.getDefault());
		SimpleDateFormat simple_month = new SimpleDateFormat("MM", Locale.getDefault());
		SimpleDateFormat simple_year = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat simple_gmt = new SimpleDateFormat("Z", Locale.getDefault());
		
		int day = Integer.parseInt(simple_day.format(current_date).toString());
		int month = Integer.parseInt(simple_month.format(current_date).toString());
		int year = Integer.parseInt(simple_year.format(current_date).toString());
		// The "Z" pattern yields an offset such as "+0700"; the sign and the two hour digits are
		// kept, so "+0700" gives 7, "+1000" gives 10 and "-0500" gives -5.
		String gmt_offset = simple_gmt.format(current_date).toString();
		gmt = Integer.parseInt(gmt_offset.substring(1, 3)) * (gmt_offset.charAt(0) == '-' ? -1 : 1);
		
		int a, b, m, y;
		double l, deklinasi_radian, sudut_tanggal, sudut_tgl_subuh, sudut_tgl_dhuhur, sudut_tgl_ashar, sudut_tgl_magrib, sudut_tgl_isya;
		double jd_ut, jd_lt, jd_subuh, jd_dhuhur, jd_ashar, jd_magrib, jd_isya;
		double u, u_subuh, u_dhuhur, u_ashar, u_magrib, u_isya, l0;
		double l0_subuh, l0_dhuhur, l0_ashar, l0_magrib, l0_isya;
		double d_subuh, d_dhuhur, d_ashar, d_magrib, d_isya;
		double deklinasi, dradian_subuh, dradian_ashar, dradian_magrib, dradian_isya;
		double d, z, angle_magrib;
		double angle_isya, angle_subuh, aTampak_ashar, aKoreksi_ashar, aSejati_ashar, angle_ashar;
		
		double et, et_subuh, et_dhuhur, et_ashar, et_magrib, et_isya;
		
		// January and February are treated as months 13 and 14 of the previous year, as the
		// Julian-date formula requires, so February gives m = 14 and y = year − 1.
		if (month < 3) m = month + 12;
		else m = month;
		if (month < 3) y = year - 1;
		else y = year;
		
		// Computes the Gregorian calendar correction from the century using integer division: with
		// a = 20, b = 20/4 + 2 − 20 = −13.
		a = y / 100;
		b = (a / 4) + 2 - a;
		
		l = 3.1415926535897932384626433832795*(latitude)/180; //latitude radian
		
		// Computes the Julian date for the start of the day, where the .5 in 1720994.5 places it
		// at midnight rather than noon.
		jd_ut = 1720994.5 + 365.25*y + 30.60001*(m + 1) + b + day + 0.0; //julian date
		
		// Shifts by the offset in days, so gmt 7 subtracts 7/24 ≈ 0.2917. Dividing by 24.0 keeps
		// this from being integer division, which would yield 0.
		jd_lt = jd_ut - (gmt/24.0); //julian date local time
		
		//sudut tanggal
		sudut_tanggal = (2*Math.PI)*(jd_lt - 2451545)/365.25;
		
		// 2451545 is the Julian date of the J2000 epoch. u is the time since then in Julian
		// centuries, and l0 is the sun's mean longitude in radians, growing linearly with u.
		// sudut_tanggal above is the same elapsed time expressed as a yearly angle in radians.
		u = (jd_lt-2451545)/36525.0;
		l0 = (280.46607+36000.7698*u)*Math.PI/180;
		
		// Declination in degrees from a three-term sine series in sudut_tanggal. 57.297 is about
		// 180/π, so each product turns the radian angle into degrees before the phase shift is
		// subtracted.
		deklinasi = 0.37877+23.264*Math.sin((57.297*sudut_tanggal-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tanggal-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tanggal-59.722)*Math.PI/180);
		deklinasi_radian = Math.PI*(deklinasi)/180; //Deklinasi radian
		
		// The series is divided by 1000 here and later divided by 60 and used as hours, so et is
		// in minutes.
		et = ((-1)*(1789+237*u)*Math.sin(l0)-(7146-62*u)*Math.cos(l0)+(9934-14*u)*Math.sin(2*l0)-(29+5*u)*Math.cos(2*l0)+(74+10*u)*Math.sin(3*l0)+(320-4*u)*Math.cos(3*l0)-212*Math.sin(4*l0))/1000;
		
		/*
		 * sudut jam dhuhur
		 */
		jd_dhuhur = (gmt+12-longitude/15-et/60)/24+jd_lt-0.0;
		
		//sudut tanggal untuk dhuhur
		sudut_tgl_dhuhur = (2*Math.PI)*(jd_dhuhur - 2451545)/365.25;
		
		// jd_dhuhur adds the first noon estimate, as a fraction of a day, to jd_lt. Then u, l0,
		// the declination d_dhuhur and the equation of time are recomputed for that moment, and
		// the same pattern repeats for each later prayer.
		u_dhuhur = (jd_dhuhur-2451545)/36525.0;
		l0_dhuhur = (280.46607+36000.7698*u_dhuhur)*Math.PI/180;
		
		d_dhuhur = 0.37877+23.264*Math.sin((57.297*sudut_tgl_dhuhur-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tgl_dhuhur-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tgl_dhuhur-59.722)*Math.PI/180);
		d = Math.PI*(d_dhuhur)/180; //Deklinasi radian
		
		et_dhuhur = ((-1)*(1789+237*u_dhuhur)*Math.sin(l0_dhuhur)-(7146-62*u_dhuhur)*Math.cos(l0_dhuhur)+(9934-14*u_dhuhur)*Math.sin(2*l0_dhuhur)-(29+5*u_dhuhur)*Math.cos(2*l0_dhuhur)+(74+10*u_dhuhur)*Math.sin(3*l0_dhuhur)+(320-4*u_dhuhur)*Math.cos(3*l0_dhuhur)-212*Math.sin(4*l0_dhuhur))/1000;
		
		//jam dhuhur
		jam_dhuhur = gmt+12-longitude/15-et_dhuhur/60;
		
		// Truncates rather than rounds: longitude 105, gmt 7 and et_dhuhur −15 minutes give
		// jam_dhuhur = 7 + 12 − 7 + 0.25 = 12.25, so the strings become "12", "15" and "00".
		// Single digits get a leading zero.
		hour_dhuhur = Integer.toString((int) jam_dhuhur);
        if (hour_dhuhur.length() == 1)
        	hour_dhuhur = "0" + hour_dhuhur;
        
        minute_dhuhur = Integer.toString((int) Math.floor(jam_dhuhur * 60 % 60));
        if (minute_dhuhur.length() == 1)
        	minute_dhuhur = "0" + minute_dhuhur;
        
        second_dhuhur = Integer.toString((int) Math.floor(jam_dhuhur * 3600 % 60));
        if (second_dhuhur.length() == 1)
        	second_dhuhur = "0" + second_dhuhur; // pembulatan ke bawah
        
        /*
		 * sudut jam ashar
		 */
        jd_ashar = jd_lt+(Math.acos((Math.sin(Math.atan((1/(1+Math.tan(Math.abs(l-deklinasi_radian)))))) - Math.sin(deklinasi_radian)*Math.sin(l))/(Math.cos(deklinasi_radian)*Math.cos(l)))*180/Math.PI)/360;
		
		//sudut tanggal untuk ashar
		sudut_tgl_ashar = (2*Math.PI)*(jd_ashar - 2451545)/365.25;
		
		// jd_ashar shifts jd_lt by an hour angle in days (degrees / 360), found from the ashar sun
		// altitude atan(1 / (1 + tan|φ − δ|)) with the start-of-day declination. It only fixes the
		// moment at which declination and the equation of time are evaluated again.
		u_ashar = (jd_ashar-2451545)/36525.0;
		l0_ashar = (280.46607+36000.7698*u_ashar)*Math.PI/180;
		
		d_ashar = 0.37877+23.264*Math.sin((57.297*sudut_tgl_ashar-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tgl_ashar-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tgl_ashar-59.722)*Math.PI/180);
		dradian_ashar = Math.PI*(d_ashar)/180; //Deklinasi radian
		et_ashar = ((-1)*(1789+237*u_ashar)*Math.sin(l0_ashar)-(7146-62*u_ashar)*Math.cos(l0_ashar)+(9934-14*u_ashar)*Math.sin(2*l0_ashar)-(29+5*u_ashar)*Math.cos(2*l0_ashar)+(74+10*u_ashar)*Math.sin(3*l0_ashar)+(320-4*u_ashar)*Math.cos(3*l0_ashar)-212*Math.sin(4*l0_ashar))/1000;

		// Apparent altitude in degrees for the ashar shadow rule, where the shadow equals the
		// object's height plus its noon shadow and tan|φ − δ| is the noon shadow ratio.
		aTampak_ashar = Math.atan((1/(1+Math.tan(Math.abs(l-dradian_ashar)))))*180/Math.PI;
		// Refraction correction: 1 over the tangent gives arcminutes, and the extra factor 60
		// turns that into degrees, so the true altitude aSejati is slightly lower than aTampak.
		aKoreksi_ashar = 1/(60*Math.tan((7.31/(4.4+aTampak_ashar) + aTampak_ashar)*Math.PI/180));
		aSejati_ashar = aTampak_ashar - aKoreksi_ashar;
		
		// Hour angle in degrees from cos H = (sin h − sin δ sin φ)/(cos δ cos φ). If the ratio
		// falls outside [−1, 1], acos returns NaN, so jam_ashar becomes NaN and the (int) casts
		// turn its strings into "00".
		angle_ashar = (Math.acos((Math.sin(aSejati_ashar*Math.PI/180) - Math.sin(dradian_ashar)*Math.sin(l))/(Math.cos(dradian_ashar)*Math.cos(l)))*180/Math.PI);
		// Adds the hour angle after solar noon at 15 degrees per hour, so 45 degrees adds 3 hours.
		jam_ashar = gmt+12-longitude/15-et_ashar/60+angle_ashar/15;
		
		hour_ashar = Integer.toString((int) jam_ashar);
        if (hour_ashar.length() == 1)
        	hour_ashar = "0" + hour_ashar;
        
        minute_ashar = Integer.toString((int) Math.floor(jam_ashar * 60 % 60));
        if (minute_ashar.length() == 1)
        	minute_ashar = "0" + minute_ashar;
        
        second_ashar = Integer.toString((int) Math.floor(jam_ashar * 3600 % 60));
        if (second_ashar.length() == 1)
        	second_ashar = "0" + second_ashar; // pembulatan ke bawah
        
        /*
		 * sudut jam maghrib
		 */
        
    	z = (Math.sin((-0.8333-0.0347*Math.sqrt(tinggi_tempat))*Math.PI/180)-Math.sin(deklinasi_radian)*Math.sin(l))/(Math.cos(deklinasi_radian)*Math.cos(l));
    	// The magrib horizon is −0.8333 degrees, lowered by 0.0347·√tinggi_tempat. With the
    	// default 50 that is −0.8333 − 0.2454 ≈ −1.0787 degrees.
    	jd_magrib = jd_lt+(Math.acos((Math.sin((-0.8333-0.0347*Math.sqrt(tinggi_tempat))*Math.PI/180)-Math.sin(deklinasi_radian)*Math.sin(l))/(Math.cos(deklinasi_radian)*Math.cos(l)))*180/Math.PI)/360;
		
		//sudut tanggal untuk magrib
		sudut_tgl_magrib = (2*Math.PI)*(jd_magrib - 2451545)/365.25;
		
		u_magrib = (jd_magrib-2451545)/36525.0;
		l0_magrib = (280.46607+36000.7698*u_magrib)*Math.PI/180;
		
		d_magrib = 0.37877+23.264*Math.sin((57.297*sudut_tgl_magrib-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tgl_magrib-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tgl_magrib-59.722)*Math.PI/180);
		dradian_magrib = Math.PI*(d_magrib)/180; //Deklinasi radian
		et_magrib = ((-1)*(1789+237*u_magrib)*Math.sin(l0_magrib)-(7146-62*u_magrib)*Math.cos(l0_magrib)+(9934-14*u_magrib)*Math.sin(2*l0_magrib)-(29+5*u_magrib)*Math.cos(2*l0_magrib)+(74+10*u_magrib)*Math.sin(3*l0_magrib)+(320-4*u_magrib)*Math.cos(3*l0_magrib)-212*Math.sin(4*l0_magrib))/1000;
		
		// Recomputes the angle with the declination at the estimated sunset moment, then adds it
		// after noon the same way as ashar.
		angle_magrib = (Math.acos((Math.sin((-0.8333-0.0347*Math.sqrt(tinggi_tempat))*Math.PI/180) - Math.sin(dradian_magrib)*Math.sin(l))/(Math.cos(dradian_magrib)*Math.cos(l)))*180/Math.PI);

		jam_magrib = gmt+12-longitude/15-et_magrib/60+angle_magrib/15;
		
		hour_magrib = Integer.toString((int) jam_magrib);
        if (hour_magrib.length() == 1)
        	hour_magrib = "0" + hour_magrib;
        
        minute_magrib = Integer.toString((int) Math.floor(jam_magrib * 60 % 60));
        if (minute_magrib.length() == 1)
        	minute_magrib = "0" + minute_magrib;
        
        second_magrib = Integer.toString((int) Math.floor(jam_magrib * 3600 % 60));
        if (second_magrib.length() == 1)
        	second_magrib = "0" + second_magrib; // pembulatan ke bawah

        /*
		 * sudut jam isya 
		 */
        double sudut_isya = Math.PI*(19)/180;
        // Places isya where the sun is 19 degrees below the horizon, hence sin(−sudut_isya). The
        // first pass again uses the start-of-day declination.
        jd_isya = jd_lt+Math.acos((Math.sin(-sudut_isya) - Math.sin(deklinasi_radian)*Math.sin(l))/(Math.cos(deklinasi_radian)*Math.cos(l)))*180/Math.PI/360;
		
		//sudut tanggal untuk isya
		sudut_tgl_isya = (2*Math.PI)*(jd_isya - 2451545)/365.25;
		
		u_isya = (jd_isya-2451545)/36525.0;
		l0_isya = (280.46607+36000.7698*u_isya)*Math.PI/180;
		
		d_isya = 0.37877+23.264*Math.sin((57.297*sudut_tgl_isya-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tgl_isya-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tgl_isya-59.722)*Math.PI/180);
		dradian_isya = Math.PI*(d_isya)/180; //Deklinasi radian
		et_isya = ((-1)*(1789+237*u_isya)*Math.sin(l0_isya)-(7146-62*u_isya)*Math.cos(l0_isya)+(9934-14*u_isya)*Math.sin(2*l0_isya)-(29+5*u_isya)*Math.cos(2*l0_isya)+(74+10*u_isya)*Math.sin(3*l0_isya)+(320-4*u_isya)*Math.cos(3*l0_isya)-212*Math.sin(4*l0_isya))/1000;
		
		angle_isya = (Math.acos((Math.sin(-sudut_isya) - Math.sin(dradian_isya)*Math.sin(l))/(Math.cos(dradian_isya)*Math.cos(l)))*180/Math.PI);
		// Isya comes after noon, so the hour angle is added. A ratio outside [−1, 1], where the
		// sun never sinks 19 degrees below the horizon, yields NaN just as for ashar.
		jam_isya = gmt+12-longitude/15-et_isya/60+angle_isya/15;
		
		hour_isya = Integer.toString((int) jam_isya);
        if (hour_isya.length() == 1)
        	hour_isya = "0" + hour_isya;
        
        minute_isya = Integer.toString((int) Math.floor(jam_isya * 60 % 60));
        if (minute_isya.length() == 1)
        	minute_isya = "0" + minute_isya;
        
        second_isya = Integer.toString((int) Math.floor(jam_isya * 3600 % 60));
        if (second_isya.length() == 1)
        	second_isya = "0" + second_isya; // pembulatan ke bawah
		
        /*
		 * sudut jam subuh
		 */
        double sudut_subuh = Math.PI*(19.5)/180;
        // Uses a 19.5-degree depression, half a degree deeper than isya, with the start-of-day
        // declination for the first estimate.
        jd_subuh = jd_lt+Math.acos((Math.sin(-sudut_subuh) - Math.sin(deklinasi_radian)*Math.sin(l))/(Math.cos(deklinasi_radian)*Math.cos(l)))*180/Math.PI/360;
		
		//sudut tanggal untuk subuh
		sudut_tgl_subuh = (2*Math.PI)*(jd_subuh - 2451545)/365.25;
		
		u_subuh = (jd_subuh-2451545)/36525.0;
		l0_subuh = (280.46607+36000.7698*u_subuh)*Math.PI/180;
		
		d_subuh = 0.37877+23.264*Math.sin((57.297*sudut_tgl_subuh-79.547)*Math.PI/180)+0.3812*Math.sin((114.594*sudut_tgl_subuh-82.682)*Math.PI/180)+0.17132*Math.sin((171.891*sudut_tgl_subuh-59.722)*Math.PI/180);
		dradian_subuh = Math.PI*(d_subuh)/180; //Deklinasi radian
		et_subuh = ((-1)*(1789+237*u_subuh)*Math.sin(l0_subuh)-(7146-62*u_subuh)*Math.cos(l0_subuh)+(9934-14*u_subuh)*Math.sin(2*l0_subuh)-(29+5*u_subuh)*Math.cos(2*l0_subuh)+(74+10*u_subuh)*Math.sin(3*l0_subuh)+(320-4*u_subuh)*Math.cos(3*l0_subuh)-212*Math.sin(4*l0_subuh))/1000;
		
		angle_subuh = (Math.acos((Math.sin(-sudut_subuh) - Math.sin(dradian_subuh)*Math.sin(l))/(Math.cos(dradian_subuh)*Math.cos(l)))*180/Math.PI);

		// The hour angle is subtracted here because subuh falls before solar noon: an angle of 105
		// degrees puts it 7 hours before noon.
		jam_subuh = gmt+12-longitude/15-et_subuh/60-angle_subuh/15;
		
		hour_subuh = Integer.toString((int) jam_subuh);
        if (hour_subuh.length() == 1)
        	hour_subuh = "0" + hour_subuh;
        
        minute_subuh = Integer.toString((int) Math.floor(jam_subuh * 60 % 60));
        if (minute_subuh.length() == 1)
        	minute_subuh = "0" + minute_subuh;
        
        second_subuh = Integer.toString((int) Math.floor(jam_subuh * 3600 % 60));
        if (second_subuh.length() == 1)
        	second_subuh = "0" + second_subuh; // pembulatan ke bawah
        
        //imsak 10 menit sebelum subuh
    	Calendar c = Calendar.getInstance();
    	// Parsing the padded strings into a Calendar lets Calendar.add handle the borrow across
    	// hours and midnight, so "04:05:30" becomes "03:55:30" and "00:05:00" becomes "23:55:00".
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    	try {
    		c.setTime(sdf.parse(hour_subuh+":"+minute_subuh+":"+second_subuh));
			c.add(Calendar.MINUTE, -10);
    	} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	Date date = c.getTime();
    	String imsak = sdf.format(date);
    	
    	// Fixed-width slicing works because sdf always writes two-digit hours, minutes and
    	// seconds, at positions 0–2, 3–5 and 6 to the end.
    	hour_imsak = imsak.substring(0, 2);
    	minute_imsak = imsak.substring(3, 5);
    	second_imsak = imsak.substring(6);
    	
    	// Converts back to decimal hours so waktu_adzan can compare it, e.g. "03:55:30" gives 3 +
    	// 55/60 + 30/3600 ≈ 3.925.
    	jam_imsak = Double.parseDouble(hour_imsak)+Double.parseDouble(minute_imsak)/60+Double.parseDouble(second_imsak)/3600;
	}
	
	/**
	 * Tints the text cursor through reflection. It reads TextView's private cursor resource id and
	 * editor object, then loads that drawable twice. Each copy is tinted with SRC_IN, so the color
	 * replaces the drawable's own while keeping its shape, and the pair is stored in the editor's
	 * mCursorDrawable array. Any failure along the way, such as a field that does not exist, is
	 * caught as Throwable and leaves the cursor as it was.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {    
	    try
	    {
	        Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
	        fCursorDrawableRes.setAccessible(true);
	        int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
	        Field fEditor = TextView.class.getDeclaredField("mEditor");
	        fEditor.setAccessible(true);
	        Object editor = fEditor.get(editText);
	        Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
	        fCursorDrawable.setAccessible(true);
	        Drawable[] drawables = {
	                editText.getContext().getResources().getDrawable(mCursorDrawableRes),
	                editText.getContext().getResources().getDrawable(mCursorDrawableRes)
	        };
	        drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        fCursorDrawable.set(editor, drawables);
	    }
	    catch (Throwable ignored)
	    {
	    }
	} 
	
	/**
	 * Decodes an image scaled down towards reqWidth x reqHeight and rotated by its EXIF
	 * orientation. Throws IOException when the EXIF data cannot be read or the image cannot be
	 * decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) throws IOException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The EXIF read comes first, so a path that cannot be read throws IOException from
		// ExifInterface before any decoding happens.
		ExifInterface exif = new ExifInterface(imagePath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotationAngle = 0;

		// An image under the public DCIM directory whose orientation tag is ORIENTATION_UNDEFINED
		// is still turned 90 degrees, while outside that directory an undefined tag means no
		// rotation.
		String temp = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath();

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
	    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
	    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
	    else if (orientation == ExifInterface.ORIENTATION_UNDEFINED && imagePath.contains(temp)){
	    	// tanpa exif(undefined)
	    	rotationAngle = 90;
	    	Log.d("string", "undefined;"+temp);
	    }
	    
	    // MANUFACTURER is lower-cased before matching, but PRODUCT is compared as reported, so the
	    // product checks are case-sensitive.
	    String manufacturer = android.os.Build.MANUFACTURER;
	    String model = android.os.Build.PRODUCT;
	    manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
	    
		Matrix matrix = new Matrix();
		Log.d("rotate",rotationAngle+";"+orientation);
		matrix.postRotate(rotationAngle);
		
		// setRotate(0) replaces the postRotate angle with the identity, so images on these devices
		// are not rotated whatever their EXIF tag says.
		if(manufacturer.contains("lenovo") || manufacturer.contains("oppo") || model.contains("a450cg") || model.contains("a400cg")){
			// no rotation on these devices
			matrix.setRotate(0);
			Log.d("rotate","rotate");
		}
		

		// A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		
		int bitmapHeight = options.outHeight;
		int bitmapWidth = options.outWidth;
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	    
		// Height is checked first, then a width result replaces it when the height-based size
		// still leaves the image too wide. A 4000×3000 image with 800×600 requested gives
		// round(3000/600) = 5, and 4000/5 = 800 is not above 800, so 5 stays. A 6000×3000 image
		// also gives 5, but 6000/5 = 1200 > 800, so the size becomes round(6000/800) = 8.
		int inSampleSize = 1;

		if (bitmapHeight > reqHeight) {

			inSampleSize = Math.round((float) bitmapHeight / reqHeight);

		}

		int expectedWidth = bitmapWidth / inSampleSize;

		if (expectedWidth > reqWidth) {

		    inSampleSize = Math.round((float) bitmapWidth / reqWidth);

		}

		options.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null)
			throw new IOException("Cannot decode image: " + imagePath);
		
		// Applies the matrix while copying, and the filter flag smooths the rotated pixels. With
		// the identity matrix, the result has the same size as the decoded bitmap.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  // rotating bitmap
		
		return bitmap;
	}
	
	/**
	 * Returns the Base64 SHA-1 digest of the app's signing certificate, the value logged under
	 * "Key Hash=". With several signatures, each one is logged and the last is returned. Base64
	 * flag 0 is DEFAULT, which ends the text with a newline. Any failure is logged and null is
	 * returned.
	 */
	public static String printKeyHash(Activity context, String input) {
	    PackageInfo packageInfo;
	    String key = null;
	    try {
	        String packageName = context.getApplicationContext().getPackageName();
	        packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

	        Log.e("Package Name=", context.getApplicationContext().getPackageName());

	        for (Signature signature : packageInfo.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            key = new String(Base64.encode(md.digest(), 0));
	            Log.e("Key Hash=", key);
	        }
	    } 
	    catch (PackageManager.NameNotFoundException e1) {
	        Log.e("Name not found", e1.toString());
	    }

	    catch (NoSuchAlgorithmException e) {
	        Log.e("No such an algorithm", e.toString());
	    } 
	    
	    catch (Exception e) {
	        Log.e("Exception", e.toString());
	    }
	    return key;
	}
	
	/**
	 * Returns the SHA-1 of the UTF-8 bytes of input as 40 lowercase hex characters. Adding 0x100
	 * forces three hex digits and substring(1) drops the leading 1, so byte 0x0a becomes "10a"
	 * then "0a", and byte −1 becomes 0xff, "1ff", then "ff". Exceptions are caught and logged, so
	 * a null input or missing algorithm returns "" rather than throwing.
	 */
	public static String makeSHA1Hash(String input)
    throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		String result = "";
	    try {
	    	 MessageDigest md = MessageDigest.getInstance("SHA");
	    	 md.reset();
	    	 byte[] buffer = input.getBytes("UTF-8");
	    	 md.update(buffer);
	    	 byte[] digest = md.digest();

	         for (int i = 0; i < digest.length; i++){
	             result +=
	                 Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
	         }
	         Log.e("Key Hash=", result);
	    } 
	    
	    catch (NoSuchAlgorithmException e) {
	        Log.e("No such an algorithm", e.toString());
	    } 
	    
	    catch (Exception e) {
	        Log.e("Exception", e.toString());
	    }
	    return result;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Drawable getImageDrawable(Context context, int rs){
		Drawable myIcon;
		// The two-argument getDrawable resolves against a theme, here none. The test is strictly
		// greater than LOLLIPOP, so Lollipop itself takes the one-argument call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			myIcon = context.getResources().getDrawable(rs,null);
		} else {
			myIcon = context.getResources().getDrawable(rs);
		}
		return myIcon;
	}
	
}
