/*
 * Shows campaign Items as rows with name, mosque line, start and end dates, summary, target,
 * collected total and percentage, plus a donate button while the campaign is open. A tap copies
 * the row's campaign id, mosque name and title into adapter fields and shows a progress dialog. It
 * then calls get_data to request that campaign's donations and posts a 40-second timeout runnable.
 * The response arrives in onFinish, which sets is_long so the timeout does nothing, then opens the
 * success activity with the returned vaid or shows the server message. pDialog, httpRequest,
 * get_id and is_long are single fields, so a later tap overwrites them.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.SuksesDonasiArtajasaActivity;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.campaign.Item;
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The adapter is its own RequestListener, so a request started from any row reports to this one
 * onFinish.
 */
public class InfaqAdapter extends ArrayAdapter<Item> implements RequestListener{

	private Context context;
    private int resource;
    private ArrayList<Item> objects;
    
    Handler handler;
	ProgressDialog pDialog;
	TinyDB tinyDB;
	int get_id;
	String get_nama_masjid, get_judul;
	
	String vaid, email;
	Donations donations;
	HttpRequest<Donations> httpRequest;
	SimpleDateFormat format;
	Typeface typeface;
	
    public InfaqAdapter(Context context, int resource,
            ArrayList<Item> objects) {
    	
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        
        handler = new Handler();
        tinyDB = new TinyDB(getContext());
        
        // Parses end dates in year-month-day hour:minute:second form; Locale.ENGLISH keeps parsing
        // independent of the device locale.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        
        // Loaded once per adapter and reused for the name view on every bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
  
        // A row is inflated only when no recycled view is passed in; its view lookups are cached
        // in a holder kept as the row's tag.
        if(row == null)
        {
            // The context must be an Activity, otherwise this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(resource, parent, false);
  
            holder = new RecordHolder();
            
            //id donasi
            holder.id = (TextView)row.findViewById(R.id.id_donasi);
            
            //nama donasi
            holder.nama = (TextView)row.findViewById(R.id.nama_donasi);
            
            //tanggal mulai donasi
            holder.tanggal_mulai = (TextView)row.findViewById(R.id.tanggal_mulai_donasi);
            //tanggal akhir donasi
            holder.tanggal_akhir = (TextView)row.findViewById(R.id.tanggal_akhir_donasi);
            
            //keterangan donasi
            holder.keterangan = (TextView)row.findViewById(R.id.keterangan_donasi);
            //target donasi
            holder.target = (TextView)row.findViewById(R.id.target_donasi);
            //besar donasi terkumpul
            holder.terkumpul = (TextView)row.findViewById(R.id.donasi_terkumpul);
            //persentase
            holder.persentase = (TextView)row.findViewById(R.id.persentase);
            
            //nama masjid
            holder.nama_masjid = (TextView)row.findViewById(R.id.nama_masjid);
            
            row.setTag(holder);
        }else{
            holder = (RecordHolder)row.getTag();
        }
        
        holder.nama.setTypeface(typeface);
        
        Item item = objects.get(position);
        
        holder.id.setText(Integer.toString(item.getId()));
        
        holder.nama.setText(item.getName());
        // The mosque text built from name, creation date and end date is stored as a spannable
        // buffer.
        holder.nama_masjid.setText(StaticVariable.getMosque2Date(context, item.getMosqueName(), item.getCreatedAt(), item.getEndDate()), TextView.BufferType.SPANNABLE);
        
        holder.tanggal_mulai.setText(StaticVariable.getDonationDate(item.getCreatedAt(), context));
        holder.tanggal_akhir.setText(StaticVariable.getDonationDate(item.getEndDate(), context));
        
        // List tags are flattened before HTML parsing: "<ul><li>A</li><li>B</li></ul>" becomes " A
        // B ", so items run on one line. A null summary would throw NullPointerException here.
        String keterangan = item.getSummary().replaceAll("<ul>", "")
								.replaceAll("<li>", " ")
								.replaceAll("</li>", "")
								.replaceAll("</ul>", " ");
        
        
        holder.keterangan.setText(Html.fromHtml(keterangan));
                        
        if(item.getTargetDonation() == null)
        {
        	holder.target.setText("Rp 0");
        	
        }else{
        	// Locale.GERMANY groups thousands with dots, so a target of "1500000" shows as "Rp
        	// 1.500.000"; a non-numeric target throws NumberFormatException.
        	String angka = NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(item.getTargetDonation()));
        	holder.target.setText("Rp " + angka);
        }
        
        String terkumpul = NumberFormat.getNumberInstance(Locale.GERMANY).format(item.getDonations());
		holder.terkumpul.setText("Rp " + terkumpul);
        
		// A null or zero target yields 0 instead of a division. For example, 250000 of 1000000 gives 25.0.
		// "#.#" keeps at most one decimal, so 33.333 shows as "33.3".
		Double persen = item.getTargetDonation() == null || Double.parseDouble(item.getTargetDonation()) == 0 ? 0.0 : ((item.getDonations() / Double.parseDouble(item.getTargetDonation())) * 100);
		DecimalFormat df = new DecimalFormat("#.#");
		holder.persentase.setText((df.format(persen)) + " %");
		
		// Final copies are captured by this row's click listener, so the values belong to the item
		// bound now, even when the holder is reused.
		final int id_campaign = item.getId();
		final String nama_masjid = item.getMosqueName();
		final String judul = item.getName();
		//button beri donasi
		holder.expired = (TextView)row.findViewById(R.id.expired);
		holder.beri_donasi = (LinearLayout)row.findViewById(R.id.button_donasi);
        
		holder.view = (View)row.findViewById(R.id.view);
		
		// the donate button stays visible through the whole end date
		Calendar cal = Calendar.getInstance();
		try {
		
			// If parsing fails, cal keeps the moment it was created, at or just before tanggal, so
			// the button is then usually hidden.
			cal.setTime(format.parse(item.getEndDate()));
			cal.add(Calendar.DATE, 1);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar tanggal = Calendar.getInstance();
		
		
		// An end time of 18:00 on day D becomes 18:00 on day D+1, and the button shows until the
		// current time passes it.
		if(cal.getTimeInMillis() < tanggal.getTimeInMillis())
		{
			holder.beri_donasi.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}else{

			holder.beri_donasi.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
			
		}
    // Each bind sets a new listener, so a recycled row always acts for the item it now shows.
    holder.beri_donasi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap makes a new dialog and stores it in pDialog; cancelling it cancels the
				// request in flight.
				pDialog = new ProgressDialog(context);
				   pDialog.setMessage("Loading...");
				   pDialog.setIndeterminate(false);
				   pDialog.setCancelable(true);
				   pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					   public void onCancel(DialogInterface dialog) {
						   if(httpRequest != null)
							   httpRequest.cancelRequest(); 
					   }
					  });
				   pDialog.show();
				   
			  	  // onFinish has no link to the row, so the tapped item's values go into fields;
			  	  // get_data reads get_id and onFinish reads the title and mosque name.
			  	  get_id = id_campaign;
				  get_nama_masjid = nama_masjid;
				  get_judul = judul;
				   
				   // With no connection no request is made and the dialog is closed at once.
				   if(Network.isConnectingToInternet(context))
				      {
						// get_data resets is_long to false, so the log line always prints false.
						get_data();
						Log.d("is_long", is_long+"");
						// 40*1000 = 40,000 ms. The runnable is not removed when onFinish arrives,
						// so is_long decides whether it still acts; a new tap removes it first.
						handler.removeCallbacks(http_request);
						handler.postDelayed(http_request, 40*1000);
				      }else
				      {
				    	 Toast.makeText(context, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				    	 pDialog.dismiss();
				      }
				 
			}
		});

    
    return row;
}
    /**
     * Caches a row's view lookups so a recycled row skips findViewById for these fields.
     */
    static class RecordHolder
    {
    	TextView id;
    	TextView nama;
    	TextView tanggal_mulai;
    	TextView tanggal_akhir;
    	TextView keterangan;
    	TextView target;
    	TextView terkumpul;
    	TextView persentase;
    	TextView nama_masjid;
    	LinearLayout beri_donasi;
    	TextView expired;
    	View view;
    }
    
    /**
     * False from get_data until onFinish; the timeout runnable reads it to tell whether a response
     * came.
     */
    boolean is_long = false;
    // timeout: cancels the request if no response has arrived yet
    private Runnable http_request=new Runnable() {
 	   public void run() {
 		   
 		   Log.d("is_long handler", is_long+"");
 		   
 		   if(is_long == false)
			{
				StaticVariable.showToast((Activity)context, "Koneksi internet lambat!");
				// Dismisses the dialog from the most recent tap, since pDialog is overwritten on
				// each tap.
				pDialog.dismiss();
				if(httpRequest != null)
					httpRequest.cancelRequest();
			}
 	   }
 	  };
      
    public void get_data()
    {
    	is_long = false;
    	// Builds the request URL from get_id and uses a fresh Donations object as the parse
    	// target, with this adapter as listener.
    	httpRequest = new HttpRequest<Donations>("https://dashboard.donation-app.example/v1/campaigns/"+get_id+"/donations", RequesMode.Get, this, new Donations());
		// The header is read from TinyDB on every request, so a newly stored value applies to the
		// next one.
		httpRequest.setHeader(tinyDB.getString("header"));
		
		httpRequest.execute(context);
    }


	@Override
	public void onFinish(Object object) {
		
		// Set before anything else, so any answer, including a null one, stops the pending timeout
		// from acting.
		is_long = true;
		
		// A null object means no usable response; the user gets a toast and the dialog closes.
		if(object == null)
		{
			StaticVariable.showToast((Activity)context, "Tidak bisa memberikan infaq!");
			is_long = true;
			pDialog.dismiss();
		}else{
			
			donations = (Donations)object;
			
			// getData is read before success is checked, so a failed response still needs a data
			// object here.
			vaid = donations.getData().getVaid();
			email = donations.getData().getEmail();
			
			if(donations.getSuccess())
			 {
				 		
						Intent a = new Intent(context, SuksesDonasiArtajasaActivity.class);
						a.putExtra("rekening_masjid", vaid);
						a.putExtra("judul", get_judul);
						a.putExtra("nama_masjid", get_nama_masjid);
						// Campaign 42 stores its account under "vaid42"; InfaqAndaAdapter reads
						// this key to fill its account view.
						tinyDB.putString("vaid"+get_id, vaid);
						
						context.startActivity(a);
				
		    }else{
		    	
		    	StaticVariable.showToast((Activity)context, donations.getMessage());
		    	
		    	// A server message of "Invalid Token" logs the user out. The stored login is
		    	// removed and LoginActivity opens with CLEAR_TASK and NEW_TASK, dropping the
		    	// screens beneath it.
		    	if(donations.getMessage().equals("Invalid Token"))
		    	{
		    		tinyDB.remove("login");
		    		
		    		Intent i = new Intent(context, LoginActivity.class);
		    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
		    		
		    	}
		    		
		    }
			// Reached after both the success and failure branches, so the dialog closes either way
			// once a response is parsed.
			pDialog.dismiss();
	
		}
	
		
	}



}
