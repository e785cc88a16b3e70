/*
 * Shows one bank account of a mosque (number, holder and bank name) and lets the user share those
 * details by email or SMS. newInstance packs a position and a serializable Item into the
 * arguments, and onCreate unpacks them. onCreateView then copies the Item's fields into strings
 * that both share buttons reuse.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.model.vaid.Item;

public class RekeningFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
	
	TextView no_rekening;
    TextView pemilik_rekening;
    TextView nama_bank;
    TextView button_sms;
    TextView button_email;
    
    ProgressBar progressBar;
    
    /**
     * Keys shared by newInstance when writing the arguments and onCreate when reading them back.
     */
    private static String tag_position = "position";
    private static String tag_serializeable = "serializeable";
    int position;
    
    Item item;
    String get_rekening;
    String get_pemilik_rekening;
    String get_nama_bank;
    String id;
    
	/**
	 * The fragment must be created through this method, because onCreate reads both values back
	 * from the arguments under these keys.
	 */
	public static RekeningFragment newInstance(int position, Item item)
    {
        RekeningFragment rekeningFragment = new RekeningFragment();
        Bundle args = new Bundle();                
        args.putInt(tag_position, position);
        args.putSerializable(tag_serializeable , item);
        rekeningFragment.setArguments(args);
        
        return rekeningFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(tag_position);
		item = (Item) getArguments().getSerializable(tag_serializeable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_rekening, container, false);
		no_rekening = (TextView) view.findViewById(R.id.no_rekening);
		pemilik_rekening = (TextView) view.findViewById(R.id.nama_pemilik);
		nama_bank = (TextView) view.findViewById(R.id.nama_bank);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
	
		button_sms = (TextView) view.findViewById(R.id.button_sms);
		button_email = (TextView) view.findViewById(R.id.button_email);
			
		// item must be non-null here; it comes from the arguments unpacked in onCreate.
		get_rekening = item.getBankAccountNumber();
		get_pemilik_rekening = item.getBankAccountHolder();
		get_nama_bank = item.getBankName();
		
		no_rekening.setText(get_rekening);
		pemilik_rekening.setText(get_pemilik_rekening);
		nama_bank.setText(get_nama_bank);
		
		button_email.setOnClickListener(this);
		button_sms.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == button_email.getId())
		{
			// The message/rfc822 type marks the content as an email, and createChooser lets the
			// user pick the app; the subject and body are prefilled with the account details.
			Intent Email = new Intent(Intent.ACTION_SEND);		 
		    Email.setType("message/rfc822");
		    Email.putExtra(Intent.EXTRA_SUBJECT, "Informasi Pemberian Infaq");
		    Email.putExtra(Intent.EXTRA_TEXT,  "Nama Bank : " + get_nama_bank + "\n"
		    		+ "Nomor Rekening : " + get_rekening + "\n"
		    		+ "Pemilik Rekening : Masjid " + get_pemilik_rekening);		 
		    startActivity(Intent.createChooser(Email, "Send Email"));
		} else if(v.getId() == button_sms.getId())
		{
			// ACTION_VIEW with the mms-sms type and the sms_body extra asks a messaging app to
			// open a new message with the account details prefilled.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", "Nama Bank : " + get_nama_bank + "\n"
		    		+ "Nomor Rekening : " + get_rekening + "\n"
		    		+ "Pemilik Rekening : " + get_pemilik_rekening);  
			startActivity(intent);
		}
	}
}
