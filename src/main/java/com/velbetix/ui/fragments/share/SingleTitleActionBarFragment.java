/*
 * Shows a title bar with a back/home button on the left and an optional icon on the right, and
 * passes each tap to the hosting activity as an integer event code. A constructor stores the
 * title, event codes, icon and home-logo flag in fields. onAttach captures the activity as the
 * listener, then onViewCreated binds the injected views from those fields. The listener must be
 * set by onAttach before any tap, because both click handlers call it directly.
 */
package com.velbetix.ui.fragments.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.fragments.OnActionBarSelectedListener;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class SingleTitleActionBarFragment extends RoboFragment{

	
	
	@InjectView(R.id.textview_actionbar_single_title)
	TextView mTitle;
	
	
	@InjectResource(R.drawable.actionbar_home)
	Drawable mDrawableActionbarHome;
	
	@InjectView(R.id.imageview_actionbar_back_to_home)
	ImageView mBackHome;
	
	@InjectView(R.id.imageview_actionbar_single_title_icon_on_right)
	ImageView mIconOnRight;
	
	OnActionBarSelectedListener mCallback;
	
	private String mStrTitle;
	
	/**
	 * Any value of zero or below makes the back button send MainActivity.ACTIONBAR_BACK rather
	 * than a custom code.
	 */
	private int mBackButtonOnClickEvent = -1;
	private int mIconEvent;
	
	private Drawable mDrawableIcon;
	private boolean isActionbarHome = false;
	
	
	
	
	
	
	public SingleTitleActionBarFragment(){
		
	}
	
	
	
	
	
	public SingleTitleActionBarFragment(String title){
		mStrTitle = title;
	}
	
	
	
	public SingleTitleActionBarFragment(String title, int backButtonOnClickEvent){
		mStrTitle = title;
		mBackButtonOnClickEvent = backButtonOnClickEvent;
	}
	
	public SingleTitleActionBarFragment(String title, int iconEvent, Drawable icon, boolean isHomeLogo){
		mStrTitle = title;
		mIconEvent = iconEvent;
		mDrawableIcon = icon;
		isActionbarHome = isHomeLogo;
	}
	
	public SingleTitleActionBarFragment(String title, int backButtonOnClickEvent, boolean isHomeLogo ){
		mStrTitle = title;
		mBackButtonOnClickEvent = backButtonOnClickEvent;
		isActionbarHome = isHomeLogo;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		return inflater.inflate(R.layout.share_actionbar_single_title, container, false);
	}
	
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		mTitle.setText(mStrTitle);
		// Home-logo mode only swaps the button image; what a tap sends still depends on
		// mBackButtonOnClickEvent.
		if(isActionbarHome){
			mBackHome.setImageDrawable(mDrawableActionbarHome);
		}
		
		mBackHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Zero and negative codes both fall back to the default back event, e.g. the
				// one-argument constructor leaves -1, so a tap sends ACTIONBAR_BACK.
				if(mBackButtonOnClickEvent <= 0){
					// default "back" event
					mCallback.onActionBarSelected(MainActivity.ACTIONBAR_BACK);
				}else{
					mCallback.onActionBarSelected(mBackButtonOnClickEvent);
				}
				
			}
			
		});
		
		
		// The right icon appears only when both a drawable and a positive event code were given;
		// only the four-argument constructor sets them, so with the other constructors the icon is
		// hidden.
		if(mDrawableIcon != null && mIconEvent > 0){
			
			mIconOnRight.setImageDrawable(mDrawableIcon);
			
			mIconOnRight.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mCallback.onActionBarSelected(mIconEvent);
				}
				
			});
		}else{
			mIconOnRight.setVisibility(View.GONE);
		}
		
	}
	
	
	
	
	
	
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // Fails at attach time with a ClassCastException if the host activity does not
            // implement OnActionBarSelectedListener.
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
}
