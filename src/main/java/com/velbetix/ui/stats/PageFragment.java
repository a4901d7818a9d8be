/*
 * Supplies one page per tab index. onCreate takes the index from the arguments written by
 * newInstance and falls back to the value passed to the constructor, and onCreateView inflates the
 * layout chosen for that index.
 */
package com.velbetix.ui.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bop42.velbetix.R;

public class PageFragment extends Fragment {

	private int mTab;
	
	/**
	 * The title and the tab index go into arguments, so both survive if the
	 * system re-creates the fragment from arguments.
	 */
	public static PageFragment newInstance(String title,int tab) {
		PageFragment pageFragment = new PageFragment(tab);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("tab", tab);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}
	
	public PageFragment(){
	}
	
	public PageFragment(int tab){
		mTab = tab;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Using mTab as the default keeps the constructor's value when arguments exist but
			// hold no "tab" entry.
			mTab = getArguments().getInt("tab", mTab);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		
		// Indexes 0 to 3 pick the live, stats, formation and team layouts. Any other value, such
		// as 7, gets the stats layout, the same as 1.
		switch(mTab){
		case 0:
			view = inflater.inflate(R.layout.live_layout, container, false);
			break;
		case 1:
			view = inflater.inflate(R.layout.stats_layout, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.stats_formation_layout, container, false);
			break;
		case 3:
			view = inflater.inflate(R.layout.team_layout, container, false);
			break;
		default:
			view = inflater.inflate(R.layout.stats_layout, container, false);
			break;
		}
		
		return view;
	}
	
}
