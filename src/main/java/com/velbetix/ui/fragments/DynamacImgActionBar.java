/*
 * Shows an action bar fragment with a back image that finishes the host activity, a title, and a
 * logo image loaded from a URL through an ImageFetcher. The three display values come only from
 * the three-argument constructor; with the empty constructor the title and URL are null and the
 * default image id is 0.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.ImageFetcher;

/**
 * 动态变换的ActionBar
 */
public class DynamacImgActionBar extends Fragment{
	
	Activity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the back button's click handler can finish the activity this fragment is
		// attached to.
		this.activity = activity;
	}
	
	String imgurl;
	int defaultImgId;
	String title;
	ImageFetcher imageFetcher;
	public DynamacImgActionBar(){}
	
	public DynamacImgActionBar(String imgurl , int defaultImgId , String title){
		this.imgurl = imgurl;
		this.defaultImgId = defaultImgId;
		this.title = title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic_img_actionbar, null);
		ImageView back = (ImageView) view.findViewById(R.id.imageview_actionbar_back_to_home);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		TextView titleT = (TextView) view.findViewById(R.id.title);
		titleT.setText(title);
		// Each call to onCreateView creates a new fetcher and gives it an image cache tied to the
		// host activity.
		imageFetcher = new ImageFetcher(getActivity());
		imageFetcher.addImageCache(getActivity());
		ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
		try {
			// Any exception from starting the load is caught and ignored, so the bar is still
			// returned with its title set.
			imageFetcher.loadImage(imgurl, img_logo, defaultImgId);
		} catch (Exception e) {

		}
		return view;
	}
	
}
