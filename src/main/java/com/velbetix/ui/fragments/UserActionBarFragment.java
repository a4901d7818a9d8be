/*
 * Builds the action bar of a user detail page with one action icon. When the user shown is the
 * current user, the icon opens the profile editor; otherwise it opens a private chat with that
 * user. The user and flag are kept in the fragment arguments, so a fragment rebuilt through the
 * empty constructor gets them back in onCreate.
 */
package com.velbetix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bop42.velbetix.R;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.UserUsedEditActivity;
import com.velbetix.ui.model.User;

/**
 * 用户详情页操作栏的fragment
 * 
 * 
 */
public class UserActionBarFragment extends Fragment {
	private User displayUser;

	private boolean isMySelf;

	public UserActionBarFragment() {
	}

	public UserActionBarFragment(User displayUser, boolean isMySelf) {
		this.displayUser = displayUser;
		this.isMySelf = isMySelf;
		// Also kept in the arguments, which the system hands back to the fragment it recreates
		// through the empty constructor.
		Bundle args = new Bundle();
		args.putSerializable("displayUser", displayUser);
		args.putBoolean("isMySelf", isMySelf);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are null only when the fragment was rebuilt with the empty constructor; they are
		// then read back from the arguments.
		if (displayUser == null && getArguments() != null) {
			displayUser = (User) getArguments().getSerializable("displayUser");
			isMySelf = getArguments().getBoolean("isMySelf");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layoutBar = inflater.inflate(R.layout.userdetail_action_bar, container,false);
		ImageView action = (ImageView)layoutBar.findViewById(R.id.action);
		// The flag picks both the icon and its action at view creation, so changing it later has
		// no effect on a view that already exists.
		if (isMySelf) {
			action.setBackgroundResource(R.drawable.s_personalpage_top_ic_option);
			action.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// 编辑按钮
					UserUsedEditActivity.launche(getActivity(), displayUser);
				}
				
			});
		} else {
			action.setBackgroundResource(R.drawable.s_personalpage_top_ic_private);
			action.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// 私信按钮
					if (!isMySelf) {
						// The chat is opened for the shown user's objectId.
						ChatFormActivity.launche(getActivity(), displayUser.objectId);
					}
				}
				
			});
		}
		return layoutBar;
	}
}
