/*
 * Shows a user list built by ListUsersLayoutManager inside the myfriends_content layout. Its
 * images load through an ImageFetcher that is created once in onCreate and given the activity's
 * image cache.
 */
package com.velbetix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.ListUsersLayoutManager;
import com.velbetix.ui.model.User;

public class MyFriendsListFragment extends Fragment{
	private Context context;
	User mUser;
	private ImageFetcher mImageFetcher;
	private UserProvider mUserProvider;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity context is kept so that onCreateView can build the list manager with it.
		context = getActivity();
		mImageFetcher = new ImageFetcher(context);
		mImageFetcher.addImageCache(getActivity());
	}
      
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	LinearLayout layoutBar = (LinearLayout) inflater.inflate(
    			R.layout.myfriends_content, container, false);
    	// A new manager is built each time the view is created, with 0 as its second argument and
    	// the shared fetcher; its layout is appended to the inflated LinearLayout.
    	ListUsersLayoutManager mListUsersLayoutManager = new ListUsersLayoutManager(context, 0, mImageFetcher);
    	layoutBar.addView(mListUsersLayoutManager.getLayout());
		return layoutBar; 
	}
    
}
