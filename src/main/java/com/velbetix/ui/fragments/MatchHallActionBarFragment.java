/*
 * Action bar fragment that titles a match as "home  VS  away", using the two team names passed to
 * its constructor.
 */
package com.velbetix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bop42.velbetix.R;

public class MatchHallActionBarFragment extends Fragment {
	
	String homeTeamName;
	String visitTeamName;
	
	/**
	 * The empty constructor leaves both names null, and string concatenation then shows each of
	 * them as "null".
	 */
	public MatchHallActionBarFragment(){
			
	} 
	
	public MatchHallActionBarFragment(String mhomeTeamName, String mvisitTeamName) {
		this.homeTeamName = mhomeTeamName;
		this.visitTeamName = mvisitTeamName;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.layout_hallactionbar, null);
		TextView text_title = (TextView)view.findViewById(R.id.text_title);
		text_title.setText(homeTeamName+"  VS  "+visitTeamName);
		
		return view;
	}
	
      
}
