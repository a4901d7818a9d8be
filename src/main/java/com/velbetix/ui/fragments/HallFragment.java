/*
 * Shows a paged timeline of user posts for one schedule id and lets a logged-in user write posts,
 * like them, reply to them and open an author's profile or chat. The user is read from
 * UserProvider in onCreate and again in onResume. The list manager is attached only once a user
 * exists. Pages are fetched with AsyncGetHallTimeLineTask, and its listener either replaces the
 * list (refresh) or adds a page to it. Likes and posts run on plain background threads and report
 * back through the handler's message codes, which touch the views only while the fragment still
 * has an activity.
 */
package com.velbetix.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncGetHallTimeLineTask;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.UserDetailsActivity;
import com.velbetix.ui.components.MyRefreshableListView;
import com.velbetix.ui.layoutmanager.FaceLayoutManager;
import com.velbetix.ui.layoutmanager.HallMessageListManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;

import java.util.ArrayList;
import java.util.List;

public class HallFragment extends Fragment {
	HallMessageListManager mHallMessageListManager;
	FaceLayoutManager mFaceLayoutManager;
	ImageFetcher mImageFetcher;
	/**
	 * Root view from onCreateView, also used as the anchor for the face popup.
	 */
	View main;
	EditText edit_input;
	RelativeLayout layout_input, layout_list;
	/**
	 * Null means no one is logged in; reloaded on every onResume so a login made elsewhere is seen
	 * here.
	 */
	User mUser;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_face:
				showFacePopupWindow();
				break;
			case R.id.send:
				// Sending needs a user; without one the login dialog opens and nothing is posted.
				if (mUser == null) {
					LoginDialogActivity
							.luncherLoginDialogActivity(getActivity());
					Toast.makeText(getActivity(), "请先进行用户登录或注册..",
							Toast.LENGTH_LONG).show();
				} else {
					onSendMsg();
					dissmissFaceWindow();
				}
				break;
			case R.id.edit_input:
				dissmissFaceWindow();
				break;
			}
		}
	};
	/**
	 * Last page requested; set by the list manager when it asks for more, and reset to 1 on
	 * pull-to-refresh and after a successful post.
	 */
	private int pageIndex;
	HallMessageListManager.OnLoadDataListener mOnLoadDataListener = new HallMessageListManager.OnLoadDataListener() {

		@Override
		public void onLoadData(int pageIndex) {
			HallFragment.this.pageIndex = pageIndex;
			// false makes the result go to updateData, not refreshData.
			getMatchActivity(pageIndex, false);
		}
	};
	HallMessageListManager.OnLikeActivityListener mOnLikeActivityListener = new HallMessageListManager.OnLikeActivityListener() {

		@Override
		public void onLikeActivity(int pos, String activityId) {
			if (mUser == null) {
				LoginDialogActivity
						.luncherLoginDialogActivity(getActivity());
			} else {
				likeActivity(pos, activityId,
						mUser.objectId);
			}
		}
	};

	// -2: like result arrived, -1: sending failed, 1: post succeeded
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a post or like answered after the hall was left has no screen to show it on
			if (getActivity() == null) {
				ProgressUtil.dismissProgressBar();
				return;
			}
			switch (msg.what) {
			case -2:
				ProgressUtil.dismissProgressBar();
				msg.what = -1;
				int position = msg.arg1;
				// The boxed Integer placed in obj by likeActivity; arg1 carries the row position.
				int likeResult = (Integer) msg.obj;
				mHallMessageListManager.onItemLikedStateChage(position,
						likeResult);
				break;
			case -1:
				Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				onPostSuccess();
				break;
			}
		}
	};
	HallMessageListManager.CustomOnItemClickListener mCustomOnItemClickListener = new HallMessageListManager.CustomOnItemClickListener() {

		@Override
		public void onItemClick(UserActivity item) {
			// Tapping one's own post only shows a toast; any other post opens the three-action
			// dialog.
			if (item.from_userid.equals(mUser.objectId)) {
				Toast.makeText(getActivity(), "亲，这是你自己发的，你想闹呢样?",
						Toast.LENGTH_LONG).show();
			} else {
				showActionDialog(item);
			}
		}
	};
	MyRefreshableListView.OnRefreshListener mOnRefreshListener = new MyRefreshableListView.OnRefreshListener() {

		@Override
		public void onRefresh(MyRefreshableListView listView) {
			Log.e("onRefresh", "onRefresh");
			pageIndex = 1;
			// true makes the result listener call refreshData.
			getMatchActivity(pageIndex, true);
		}
	};
	/**
	 * Holds only the latest non-empty page returned, not all loaded rows, so getDataCount reports
	 * that page's size.
	 */
	private List<UserActivity> listActivity = new ArrayList<UserActivity>();
	AsyncGetHallTimeLineTask.ResultListener mHallTimeLineResultListener = new AsyncGetHallTimeLineTask.ResultListener() {

		@Override
		public void onSuccess(List<UserActivity> list, boolean isReFresh) {
			// The progress bar is closed first so it goes away even when the fragment has lost its
			// activity.
			ProgressUtil.dismissProgressBar();
			if (getActivity() == null) return;
			// A null or empty page removes the list footer and keeps listActivity unchanged.
			if ((list != null) && (list.size() != 0)) {
				listActivity = list;
				if (isReFresh) {
					if (mHallMessageListManager != null)
						mHallMessageListManager.refreshData(list);
				} else {
					if (mHallMessageListManager != null)
						mHallMessageListManager.updateData(list);
				}
			} else {
				if (mHallMessageListManager != null)
					mHallMessageListManager.removeFooter();
				Toast.makeText(getActivity(), "暂时还没有帖子，你来发几条啦。。",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
			if (getActivity() == null) return;
			mHallMessageListManager.removeFooter();
			Toast.makeText(getActivity(), "无法获取数据..", Toast.LENGTH_LONG)
					.show();
		}
	};
	/**
	 * May be null; it is always passed to the timeline task, but copied into a new post only when
	 * non-null.
	 */
	String scheduleId;
	public HallFragment(String scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	/**
	 * Leaves scheduleId null, so posts go out without a match id.
	 */
	public HallFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment and shared with the list manager for loading row images.
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
		mUser = new UserProvider(getActivity()).getUser();
	}

	public int getDataCount() {
		return listActivity == null ? 0 : listActivity.size();
	}

	FaceLayoutManager.OnFaceItemClickListener mFaceItemClickListener = new FaceLayoutManager.OnFaceItemClickListener() {

		@Override
		public void onItemClick(String faceName, int resId) {
			// Faces travel as bracketed names in the text, so faceName "smile" inserts "[smile]"
			// at the cursor.
			String face = "[" + faceName + "]";
			int cur = edit_input.getSelectionStart();
			edit_input.getText().insert(cur, face);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment host attaches the returned view.
		main = inflater.inflate(R.layout.layout_hall, null);
		layout_input = (RelativeLayout) main.findViewById(R.id.layout_input);
		layout_list = (RelativeLayout) main.findViewById(R.id.layout_list);
		edit_input = (EditText) main.findViewById(R.id.edit_input);
		edit_input.setOnClickListener(mOnClickListener);
		ImageView img_face = (ImageView) main.findViewById(R.id.img_face);
		img_face.setOnClickListener(mOnClickListener);
		Button send = (Button) main.findViewById(R.id.send);
		send.setOnClickListener(mOnClickListener);
		// Runs after layout_list is found, since init adds the list view to it.
		init();
		return main;
	}

	private void init() {
		// With no user, no list is attached. After a later login, onResume runs init again and
		// attaches it.
		if (mUser == null) {
			LoginDialogActivity.luncherLoginDialogActivity(getActivity());
			Toast.makeText(getActivity(), "请先进行用户登录或注册..",
					Toast.LENGTH_LONG).show();
		} else {
			// The null argument is one listener slot that this fragment leaves unset.
			mHallMessageListManager = new HallMessageListManager(
					getActivity(), mCustomOnItemClickListener,
					mOnLikeActivityListener, mOnLoadDataListener, null,
					mImageFetcher);
			MyRefreshableListView listView = (MyRefreshableListView) mHallMessageListManager
					.getLayout();
			listView.setOnRefreshListener(mOnRefreshListener);
			layout_list.addView(listView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mUser = new UserProvider(getActivity()).getUser();
		// The null check on the manager keeps init from adding a second list view on later
		// resumes.
		if (mUser != null && mHallMessageListManager == null)
			init();
	}

	private void likeActivity(final int pos, final String activityId,
			final String userId) {
		// Shown on the UI thread before the request starts; each branch of the worker closes it
		// through the handler.
		ProgressUtil.showProgressBar(getActivity(),
				getString(R.string.title_progress),
				getString(R.string.msg_progress));
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// The activity id and the user id are joined by a comma onto the base URL, so "a1"
				// and "u9" give URL_LIKE_ACTIVITY + "a1,u9".
				String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + activityId
						+ "," + userId;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				Log.e("result", "result:" + result);
				// Only a count is a like reply; no reply or any other text (the server's
				// "failure") only closes the progress bar.
				if (result != null && result.matches("\\d+")) {
					// The regex already limits the text to digits, so only a number too big for an
					// int can make this parse throw.
					int intResult = Integer.valueOf(result);
					Message msg = new Message();
					msg.what = -2;
					msg.arg1 = pos;
					msg.obj = intResult;
					handler.sendMessage(msg);
				} else {
					// Posted rather than run directly, so the dialog is closed on the handler's
					// thread and not on the worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ProgressUtil.dismissProgressBar();
						}
					});
				}
			}
		}.start();
	}

	private void onPostSuccess() {
		// Clears the sent text, then reloads from page 1 so the new post shows at the top.
		edit_input.setText("");
		pageIndex = 1;
		getMatchActivity(pageIndex, true);
	}

	private void showActionDialog(final UserActivity item) {
		// The item index picks the action: 0 opens the author's profile, 1 starts a reply, 2 opens
		// a private chat.
		new AlertDialog.Builder(getActivity())
				.setItems(new String[] { "访问主页", "回复", "私信" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									UserDetailsActivity.launche(getActivity(),
											item.from_userid);
									break;
								case 1:
									onFeedBack(item.from_username);
									break;
								case 2:
									ChatFormActivity.launcheByFriendName(
											getActivity(), item.from_userid,
											item.from_username);
									break;
								}
							}
						}).show();
	}

	private void onFeedBack(String username) {
		// A reply to "bob" fills in "@bob " and puts the cursor after it, at index 5, before the
		// keyboard opens.
		edit_input.setText("@" + username + " ");
		edit_input.setSelection(edit_input.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_input, 0);
	}

	private void getMatchActivity(int pageIndex, boolean isRefresh) {
		// Each call starts a new task; nothing cancels an earlier one still running.
		new AsyncGetHallTimeLineTask(scheduleId, pageIndex,
				mHallTimeLineResultListener, isRefresh).execute();
	}

	private void onSendMsg() {
		String contnet = edit_input.getText().toString();
		// Text that is only whitespace counts as empty and is not sent.
		if ((contnet == null) || (contnet.trim().equals(""))) {
			Toast.makeText(getActivity(), "请输入内容再发送..", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			// Checked before the post is built, so an offline send leaves the typed text in place.
			if (!NetworkUtil.isNetWorkConnected()) {
				Toast.makeText(getActivity(), "请连接网络再发送..", Toast.LENGTH_LONG)
						.show();
			} else {
				UserActivity activity = new UserActivity();
				if(scheduleId!=null)
				activity.activity_matchid = scheduleId;
				activity.activity_content = contnet;
				activity.type = 0;
				activity.from_userid = mUser.objectId;
				activity.profile_picture = mUser.profilePicture;
				// A blank display name falls back to the username, cut at its first "@", so "x@y"
				// is shown as "x".
				if ((mUser.displayName == null)
						|| (mUser.displayName.trim().equals(""))) {
					if (mUser.username.contains("@")) {
						activity.from_username = mUser.username.substring(0,
								mUser.username.indexOf("@"));
					} else
						activity.from_username = mUser.username;
				} else {
					activity.from_username = mUser.displayName;
				}
				postMsg(activity);
			}
		}
	}

	private void postMsg(final UserActivity activity) {
		// The keyboard is hidden on the UI thread before the worker thread starts.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
		Toast.makeText(getActivity(), "发帖进行中,一会就好..", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				String pkg = JsonPackager.pkgPostActivityData(activity);
				String result = VelbetixHttpClient
						.postJsonPkg(pkg,
								VelbetixHttpClient.URL_POSTACTIVITY);
				// Any non-blank reply counts as success; a null or blank reply sends code -1 and a
				// failure toast.
				if ((result != null) && !result.trim().equals("")) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}.start();
	}

	private void showFacePopupWindow() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
		// The face button toggles the popup: a second press closes it.
		if ((mFaceLayoutManager != null) && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		} else {
			showFaceWindow();
		}
	}

	private void showFaceWindow() {
		if (mFaceLayoutManager == null) {
			// The input bar's height is read only when the manager is first created, so later
			// height changes are not passed on.
			mFaceLayoutManager = new FaceLayoutManager(getActivity(),
					mFaceItemClickListener, layout_input.getHeight());
		}
		// The existing manager is reused, so the popup keeps its first height and listener.
		mFaceLayoutManager.showPopupWindow(main);
	}

	private void dissmissFaceWindow() {
		// Safe to call when no popup was ever made, as the send and input clicks do.
		if ((mFaceLayoutManager != null) && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		}
	}
}
