package com.velbetix.ui.gambling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bop42.velbetix.R;

/**
 * Action bar whose only button opens the top list.
 */
public class GamblingActionBarFragment extends Fragment{


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.gambling_actionbar, container, false);
		
		View btnTop = v.findViewById(R.id.gambling_top_list_button);
		btnTop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(getActivity(), GamblingTopListActivity.class);
				// Started from the activity with request code REQ_CODE, so the result comes back to the
				// activity and not this fragment.
				getActivity().startActivityForResult(intent, GamblingTopListActivity.REQ_CODE);
			}
			
		});
		
		return v;
	}
}
