/*
 * Shows a user's profile: a header from UserInfoHeaderLayoutManager sits above two swipeable
 * screens in a ScrollLayout. The first screen is a paged list of the user's activities and the
 * second shows the user's bets from BetFragment. Tabs and scroll layout stay in step both ways:
 * tab clicks snap the layout, and the layout reports swipes to the handler as message 501. The
 * list requests pages through mOnLoadDataListener, which records pageIndex so the result listener
 * knows whether to replace (page 1) or append. Likes run on a plain thread and come back to the
 * same handler as message -2, or open the login dialog when no local user is stored.
 */
package com.velbetix.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsynGetUserActivityTask;
import com.velbetix.network.client.AsyncGetMatchRalatedTimelineTask;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.ActivityCommentActivity;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.gambling.BetFragment;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager;
import com.velbetix.ui.layoutmanager.UserInfoHeaderLayoutManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.ui.msg.LetterLayoutMgr;
import com.velbetix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息编辑界面
 * 
 * 
 */
public class UserInfoEditFragment extends Fragment {

	UserInfoHeaderLayoutManager mUserInfoHeaderLayoutManager;

	ScrollLayout mScrollLayout;

	ListActivityLayoutManager mCommentLayoutMgr;

	RelativeLayout layout_comment, layout_quiz;

	LetterLayoutMgr mReadLayoutMgr;

	BetFragment mBetFragment;

	TextView txt_comment, txt_letter;
	
	/**
	 * The profile being shown; it can differ from mUser, the locally stored user loaded in
	 * onCreate.
	 */
	private User displayUser;
	
	public UserInfoEditFragment(User displayUser) {
		this.displayUser = displayUser;
		// Also kept in the arguments, which the system hands back to the fragment it recreates
		// through the empty constructor.
		Bundle args = new Bundle();
		args.putSerializable("displayUser", displayUser);
		setArguments(args);
	}

	private User mUser;

	ImageFetcher mImageFetcher;

	/**
	 * Used when the system recreates the fragment; onCreate then restores displayUser from the
	 * arguments.
	 */
	public UserInfoEditFragment() {

	}

	ListActivityLayoutManager.CustomOnItemClickListener mCustomOnItemClickListener = new ListActivityLayoutManager.CustomOnItemClickListener() {

		@Override
		public void onItemClick(UserActivity item) {

			Intent intent = new Intent();

			intent.setClass(getActivity(), ActivityCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserActivity", item);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills displayUser only when the empty constructor was used.
		if (displayUser == null && getArguments() != null) {
			displayUser = (User) getArguments().getSerializable("displayUser");
		}
		
		mImageFetcher = new ImageFetcher(getActivity());
		
		mImageFetcher.addImageCache(getActivity());

		// Null when no account is stored locally; in that case onLikeActivity opens the login
		// dialog.
		mUser = new UserProvider(getActivity()).getUser();

		// The header is built here, before onCreateView, which adds its layout into layout_head.
		mUserInfoHeaderLayoutManager = new UserInfoHeaderLayoutManager(displayUser, getActivity(), mImageFetcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mImageFetcher != null) {
			mImageFetcher.clearCache();
		}
		
		// After each resume the header refresh waits one second and is posted through handler, so
		// it runs on the main thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mUserInfoHeaderLayoutManager != null) {
					mUserInfoHeaderLayoutManager.refreshUser(displayUser);
				}
			}
		}, 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.layout_userinfoedit, null);

		LinearLayout layout_head = (LinearLayout) view
				.findViewById(R.id.layout_head);

		layout_head.addView(mUserInfoHeaderLayoutManager.getLayout());

		layout_comment = (RelativeLayout) view
				.findViewById(R.id.layout_comment);
		layout_comment.setOnClickListener(mOnClickListener);

		layout_quiz = (RelativeLayout) view.findViewById(R.id.layout_quiz);
		layout_quiz.setOnClickListener(mOnClickListener);

		txt_comment = (TextView) view.findViewById(R.id.txt_comment);
		txt_letter = (TextView) view.findViewById(R.id.txt_letter);

		mScrollLayout = (ScrollLayout) view.findViewById(R.id.scroll_layout);
		// The scroll layout reports swipes back to handler as message 501, with the screen index
		// in obj, so the tab highlight follows.
		mScrollLayout.setHandler(handler);

		addLayout();

		return view;
	}

	private void addLayout() {
		// 有序的添加行到scrollLayout上
		mCommentLayoutMgr = new ListActivityLayoutManager(getActivity(),
				mCustomOnItemClickListener, mOnLikeActivityListener,
				mOnLoadDataListener, null, mImageFetcher);
		// Insertion order fixes the screen indexes: the activity list is screen 0 and the bets
		// view is screen 1, matching snapToScreen and message 501.
		mScrollLayout.addView(mCommentLayoutMgr.getLayout());
		// 竞猜 tab: the user's bets
		mBetFragment = new BetFragment(getActivity(), mImageFetcher, displayUser.objectId);
		mScrollLayout.addView(mBetFragment.getView());

		// The simulated click selects the first tab and snaps to screen 0 when the view is
		// created.
		layout_comment.performClick();
	}

	ListActivityLayoutManager.OnLoadDataListener mOnLoadDataListener = new ListActivityLayoutManager.OnLoadDataListener() {

		@Override
		public void onLoadData(int pageIndex) {
			// Stored in the field because the result listener receives no page number but must
			// tell page 1 from later pages.
			UserInfoEditFragment.this.pageIndex = pageIndex;
			getUserActivity(pageIndex);
		}
	};

	/**
	 * Page 1 results replace the list, and results for higher pages are appended.
	 */
	int pageIndex = 1;

	boolean isRefresh = false;

	private void getUserActivity(int pageIndex) {

		// Each page request carries the current time stamp and displayUser's id, so displayUser
		// must be set.
		new AsynGetUserActivityTask(displayUser.objectId, pageIndex,
				TimeUtil.getCurrentTimeStamp(), mOnGetUserActivityResultListener)
				.execute();
	}

	AsynGetUserActivityTask.OnGetUserActivityResultListener mOnGetUserActivityResultListener = new AsynGetUserActivityTask.OnGetUserActivityResultListener() {

		@Override
		public void onSuccess(List<UserActivity> list) {

			// isRefresh is raised only for the duration of the list update.
			isRefresh = true;
			if (pageIndex == 1)
				mCommentLayoutMgr.refreshData(list);
			else
				mCommentLayoutMgr.updateData(list);
			isRefresh = false;

		}

		@Override
		public void onFail() {
			Log.e("mOnGetUserActivityResultListener", "onFail");

		}
	};

	private List<UserActivity> listActivity = new ArrayList<UserActivity>();

	AsyncGetMatchRalatedTimelineTask.GetMatchRalatedTimelineResultListener mGetMatchRalatedTimelineResultListener = new AsyncGetMatchRalatedTimelineTask.GetMatchRalatedTimelineResultListener() {

		@Override
		public void onSuccess(List<UserActivity> list, boolean isReFresh) {

			ProgressUtil.dismissProgressBar();

			// A null or empty list only shows a toast and leaves the displayed list as it was.
			if (list == null || list.size() == 0) {
				Toast.makeText(getActivity(), "暂时还没有帖子，你来发几条啦。。",
						Toast.LENGTH_LONG).show();
				return;
			}

			listActivity = list;

			if (isReFresh) {
				mCommentLayoutMgr.refreshData(list);
			} else {
				mCommentLayoutMgr.updateData(list);
			}

		}

		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(getActivity(), "无法获取数据..", Toast.LENGTH_LONG).show();
		}

	};

	ListActivityLayoutManager.OnLikeActivityListener mOnLikeActivityListener = new ListActivityLayoutManager.OnLikeActivityListener() {

		@Override
		public void onLikeActivity(int pos, String activityId) {

			// Liking needs the local account; without one the login dialog opens instead.
			if (mUser == null) {
				LoginDialogActivity
						.luncherLoginDialogActivity(getActivity());
			} else {
				likeActivity(pos, activityId, mUser.objectId);
			}
		}
	};

	private void likeActivity(final int pos, final String activityId,
			final String userId) {
		// The progress bar opens on the caller's thread; the request runs on a new thread so the
		// UI is not blocked.
		ProgressUtil.showProgressBar(getActivity(),
				getString(R.string.title_progress),
				getString(R.string.msg_progress));

		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a message queue, which Android requires before
				// Looper-bound objects can be created on it.
				Looper.prepare();

				// The URL is the like endpoint followed by activityId, a comma and userId.
				String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + activityId
						+ "," + userId;

				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// only a count is a like reply; anything else only closes the progress bar
				if (result != null && result.matches("\\d+")) {
					// For example, a reply of 12 becomes the integer 12 and is sent with the row
					// position as message -2.
					int intResult = Integer.valueOf(result);
					Message msg = new Message();
					msg.what = -2;
					msg.arg1 = pos;
					msg.obj = intResult;
					handler.sendMessage(msg);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ProgressUtil.dismissProgressBar();
						}
					});
				}

			};
		}.start();

	}

	/**
	 * Runs on the main thread; message 501 comes from ScrollLayout and message -2 from the like
	 * worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 501:
				int screen = (Integer) msg.obj;
				if (screen == 0) {
					onTapSelected(layout_comment, txt_comment);
				} else if (1 == screen) {
					onTapSelected(layout_quiz, txt_letter);
				}
				break;
			case -2:

				ProgressUtil.dismissProgressBar();
				msg.what = -1;

				int position = msg.arg1;
				int likeResult = (Integer) msg.obj;
				// Passes the row position and the server's count to the list manager, which
				// updates that row.
				mCommentLayoutMgr.onItemLikedStateChage(position, likeResult);
				break;

			}

		};
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_comment:
				onTapSelected(layout_comment, txt_comment);

				mScrollLayout.snapToScreen(0);
				break;
			case R.id.layout_quiz:
				onTapSelected(layout_quiz, txt_letter);

				mScrollLayout.snapToScreen(1);
				break;
			}
		}
	};

	/**
	 * Resets both tabs to the default background and text color, then marks the given pair as
	 * selected, so only one tab looks active.
	 */
	private void onTapSelected(RelativeLayout layout, TextView textView) {
		layout_comment.setBackgroundResource(R.drawable.s_message_tab_change);
		layout_quiz.setBackgroundResource(R.drawable.s_message_tab_change);

		txt_comment.setTextColor(getActivity().getResources().getColor(
				R.color.msg_title_default));
		txt_letter.setTextColor(getActivity().getResources().getColor(
				R.color.msg_title_default));

		layout.setBackgroundResource(R.drawable.message_tab_change_selected);
		textView.setTextColor(getActivity().getResources().getColor(
				R.color.msg_title_selected));
	}
}
