/*
 * Shows one gallery image, loaded from the item's image path, in a zoomable view inside
 * DetailGambarActivity. The progress bar stays until the loader calls back, and tapping the image
 * calls the activity's anim method.
 */
package com.valdedex.masjidku.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valdedex.masjidku.DetailGambarActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.component.TouchImageView;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.gallery.Item;

public class GambarFragment extends Fragment implements ImageLoader.OnFinishLoadImage, View.OnClickListener{
	
	Item item;
	TouchImageView imageView;
	ProgressBar progressBar;
	
	DetailGambarActivity activity;
	
	private static String SERIALIZEABLE = "serializeable";
	ImageLoader imageLoader;
	
	/**
	 * The item is stored as a Serializable argument so onCreate can read it again after the
	 * fragment is recreated.
	 */
	public static GambarFragment newInstance(Item item) {
		GambarFragment fragment = new GambarFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(SERIALIZEABLE, item);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (Item)getArguments().getSerializable(SERIALIZEABLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_detail_gambar, container,false);
		// The cast means this fragment can only be hosted by DetailGambarActivity.
		activity = (DetailGambarActivity)getActivity();
		
		imageLoader = new ImageLoader(getActivity(), this, R.drawable.placeholder);
		imageView = (TouchImageView)view.findViewById(R.id.gambar);
		progressBar = (ProgressBar)view.findViewById(R.id.progress);
		
		// The image path is relative and is joined onto the server base address.
		imageLoader.DisplayImage("https://api.mosque-app.example/"+item.getImagePath(), imageView);
		imageView.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onFinishLoadImage() {
		// Called by the ImageLoader once the image has loaded, so the progress bar is hidden only
		// at that point.
		progressBar.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == imageView.getId()){
			activity.anim();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache of this fragment's loader is cleared when the fragment is destroyed.
		imageLoader.clearCache();
	}

}
