package com.velbetix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.LoginDialogActivity;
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
		context = getActivity();
		mImageFetcher = new ImageFetcher(context);
		mImageFetcher.addImageCache(getActivity());
	}
      
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	LinearLayout layoutBar = (LinearLayout) inflater.inflate(
    			R.layout.myfriends_content, container, false);
    	// The list is the stored user's: with no user the login dialog opens instead.
    	mUser = new UserProvider(context).getUser();
    	if (mUser == null) {
    		LoginDialogActivity.luncherLoginDialogActivity(getActivity());
    		Toast.makeText(context, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
    		return layoutBar;
    	}
    	ListUsersLayoutManager mListUsersLayoutManager = new ListUsersLayoutManager(context, 0, mImageFetcher);
    	layoutBar.addView(mListUsersLayoutManager.getLayout());
		return layoutBar; 
	}
    
}
