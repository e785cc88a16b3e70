/*
 * Shows yourcampaign Items as rows with name, mosque line with transaction date, summary, amount,
 * target, collected total, percentage, and an account number read from TinyDB. The donate button
 * follows the same path as InfaqAdapter: it copies the row's values into fields, shows a progress
 * dialog, calls get_data and posts a 40-second timeout guarded by is_long. Here the button is
 * shown on every row, with no end-date check. On success onFinish also adds the campaign id to the
 * "donasi anda" list, stores the vaid under "vaid" plus the id, and sets the "tambah donasi" flag
 * before opening the success activity.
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
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.model.yourcampaign.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Every row's request reports to this single onFinish, because the adapter is the listener.
 */
public class InfaqAndaAdapter extends ArrayAdapter<Item> implements RequestListener {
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
	Typeface typeface;
	
    public InfaqAndaAdapter(Context context, int resource, ArrayList<Item> objects) {
    	
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        
        handler = new Handler();
        tinyDB = new TinyDB(getContext());
        
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
  
        if(row == null)
        {
            // The context must be an Activity, otherwise this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(resource, parent, false);
  
            holder = new RecordHolder();
            
            //id donasi
            holder.id = (TextView)row.findViewById(R.id.id_donasi_anda);
            
            //nama donasi
            holder.nama = (TextView)row.findViewById(R.id.nama_donasi_anda);
            
            //nama masjid
            holder.masjid = (TextView)row.findViewById(R.id.masjid_donasi_anda);
            
            //tanggal mulai donasi
            holder.tanggal_mulai = (TextView)row.findViewById(R.id.tanggal_mulai_donasi_anda);
            //tanggal akhir donasi
            holder.tanggal_akhir = (TextView)row.findViewById(R.id.tanggal_akhir_donasi_anda);
            
            //keterangan donasi
            holder.keterangan = (TextView)row.findViewById(R.id.keterangan_donasi_anda);
            
            
            //jumlah donasi
            holder.jumlah_donasi = (TextView)row.findViewById(R.id.jumlah_donasi_anda);
            
            //target donasi
            holder.target = (TextView)row.findViewById(R.id.target_donasi_anda);
            //besar donasi terkumpul
            holder.terkumpul = (TextView)row.findViewById(R.id.donasi_terkumpul_anda);
            //persentase
            holder.persentase = (TextView)row.findViewById(R.id.persentase_anda);
            
            //nomor rekening
            holder.no_rekening = (TextView)row.findViewById(R.id.rekening_donasi_anda);
            
            row.setTag(holder);
        }else{
            holder = (RecordHolder)row.getTag();
        }
        
        holder.nama.setTypeface(typeface);
        
        Item item = objects.get(position);
        
        holder.id.setText(Integer.toString(item.getId()));
        
        holder.nama.setText(item.getName());
        
        // The mosque line is built from the mosque name and the transaction date and stored as a
        // spannable buffer.
        holder.masjid.setText(StaticVariable.getMosqueDate(context, item.getMosqueName(), item.getTrxDate()), TextView.BufferType.SPANNABLE);
        
        // The end-date view is filled with the transaction date, formatted by getFormatDate.
        holder.tanggal_akhir.setText(StaticVariable.getFormatDate(item.getTrxDate(), context));
        
        // List tags are flattened so "<ul><li>A</li><li>B</li></ul>" becomes " A B " before HTML
        // parsing; a null summary throws NullPointerException.
        String keterangan = item.getSummary().replaceAll("<ul>", "")
								.replaceAll("<li>", " ")
								.replaceAll("</li>", "")
								.replaceAll("</ul>", " ");
        
        
        holder.keterangan.setText(Html.fromHtml(keterangan));
        
        if(item.getTargetDonation() == null)
        {
        	holder.target.setText("Rp 0");
        	
        }else{
        	// German grouping turns "2500000" into "Rp 2.500.000"; a non-numeric target throws
        	// NumberFormatException.
        	String angka = NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(item.getTargetDonation()));
        	holder.target.setText("Rp " + angka);
        }
        
        // The amount must be a numeric string; unlike the target it has no null branch before
        // parseDouble.
        String jumlah = NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(item.getAmount()));
        
        holder.jumlah_donasi.setText("Rp " + jumlah);
        
        String terkumpul = NumberFormat.getNumberInstance(Locale.GERMANY).format(item.getDonations());
		holder.terkumpul.setText("Rp " + terkumpul);

		// A null or zero target gives 0; 750000 of 3000000 gives 25.0, and "#.#" shows at most one
		// decimal.
		Double percent = item.getTargetDonation() == null || Double.parseDouble(item.getTargetDonation()) == 0 ? 0.0 : ((item.getDonations() / Double.parseDouble(item.getTargetDonation())) * 100);
		DecimalFormat df = new DecimalFormat("#.#");
		holder.persentase.setText((df.format(percent)) + " %");
      
		// Final copies let this row's listener carry the item bound now, even when the holder is
		// reused.
		final int id_donasi = item.getId();
		final String nama_masjid = item.getMosqueName();
		final String judul = item.getName();
		//button beri donasi
		holder.beri_donasi = (LinearLayout)row.findViewById(R.id.button_donasi_anda);
		
        // The listener is replaced on every bind, so a recycled row acts for its current item.
        holder.beri_donasi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is stored in pDialog on each tap; cancelling it cancels the request
				// in flight.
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
				   
			  	  // onFinish cannot see the row, so the tapped item's values go into fields that
			  	  // get_data and onFinish read.
			  	  get_id = id_donasi;
				  get_nama_masjid = nama_masjid;
				  get_judul = judul;
				   
				   if(Network.isConnectingToInternet(context))
				      {
						// Removing the old timeout first matters because get_data resets is_long,
						// so an earlier runnable would otherwise fire against the new request.
						handler.removeCallbacks(http_request);
						get_data();
						Log.d("is_long", is_long+"");
						// 40*1000 = 40,000 ms. The runnable stays posted after onFinish, and
						// is_long decides whether it still acts; a new tap removes it first.
						handler.postDelayed(http_request, 40*1000);
				      }else
				      {
				    	 Toast.makeText(context, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				    	 pDialog.dismiss();
				      }
				 
			}
		});
    // Reads the account stored under "vaid" plus the campaign id, where onFinish writes it.
    holder.no_rekening.setText(tinyDB.getString("vaid"+item.getId()));
        
    return row;
}
    /**
     * Cached view lookups for one row, kept as the row's tag.
     */
    static class RecordHolder
    {
    	TextView id;
    	TextView nama;
    	TextView masjid;
    	TextView tanggal_mulai;
    	TextView tanggal_akhir;
    	TextView keterangan;
    	TextView target;
    	TextView terkumpul;
    	TextView persentase;
    	TextView jumlah_donasi;
    	TextView no_rekening;
    	LinearLayout beri_donasi;
    	
    }
    
    /**
     * False from get_data until onFinish; the timeout runnable checks it.
     */
    boolean is_long = false;
    // timeout: cancels the request if no response has arrived yet
    private Runnable http_request=new Runnable() {
 	   public void run() {
 		   
 		   Log.d("is_long handler", is_long+"");
 		   
 		   if(is_long == false)
			{
				Toast.makeText(context, "Koneksi internet lambat!", Toast.LENGTH_LONG).show();
				// Dismisses the dialog from the latest tap, since pDialog is replaced on each tap.
				pDialog.dismiss();
				if(httpRequest != null)
					httpRequest.cancelRequest();
			}
 	   }
 	  };
      
    public void get_data()
    {
    	is_long = false;
    	// Requests the donations of the campaign in get_id, parsed into a fresh Donations object,
    	// with this adapter as listener.
    	httpRequest = new HttpRequest<Donations>("https://dashboard.donation-app.example/v1/campaigns/"+get_id+"/donations", RequesMode.Get, this, new Donations());
		httpRequest.setHeader(tinyDB.getString("header"));
		
		httpRequest.execute(context);
    }


	@Override
	public void onFinish(Object object) {
		
		// Set first, so any response, including null, stops the pending timeout from acting.
		is_long = true;
		
		// No usable response: the user gets a toast and the dialog closes.
		if(object == null)
		{
			StaticVariable.showToast((Activity)context, "Tidak bisa memberikan infaq!");
			is_long = true;
			pDialog.dismiss();
		}else{
			
			donations = (Donations)object;
			
			// getData is read before success is checked, so a failed response still needs a data
			// object.
			vaid = donations.getData().getVaid();
			email = donations.getData().getEmail();
			
			if(donations.getSuccess())
			 {
				 		
						Intent a = new Intent(context, SuksesDonasiArtajasaActivity.class);
						a.putExtra("rekening_masjid", vaid);
						a.putExtra("judul", get_judul);
						a.putExtra("nama_masjid", get_nama_masjid);
							
						// Records the campaign id in the "donasi anda" list and, two lines down,
						// sets the "tambah donasi" flag in TinyDB.
						tinyDB.addListInt("donasi anda", get_id, context);
						// For id 7 the key is "vaid7", the key getView reads for the account view;
						// a visible row shows it only after its next bind.
						tinyDB.putString("vaid"+get_id, vaid );
						
						tinyDB.putBoolean("tambah donasi", true);
						
						context.startActivity(a);
				
		    }else{
		    	
		    	// The server message must be non-null, since the equals check below calls a method
		    	// on it.
		    	Toast.makeText(context, donations.getMessage(), Toast.LENGTH_LONG).show();
		    	// "Invalid Token" logs the user out. The stored login is removed and LoginActivity
		    	// opens with CLEAR_TASK and NEW_TASK.
		    	if(donations.getMessage().equals("Invalid Token"))
		    	{
		    		tinyDB.remove("login");
		    		
		    		Intent i = new Intent(context, LoginActivity.class);
		    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
		    		
		    	}
		    		
		    }
			// Runs after both branches, so the dialog closes whenever a parsed response arrives.
			pDialog.dismiss();
	
		}
	
		
	}

}
