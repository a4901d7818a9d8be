/*
 * Builds a hall chat screen for one match: a pull-to-refresh list of user posts, an input bar with
 * a face popup, and a send button. getMatchActivity starts an AsyncGetHallTimeLineTask, and its
 * result listener either replaces the list (refresh) or passes the page to updateData (load more).
 * Posting and liking run on plain threads and report back through handler, with code 1 for posted,
 * -1 for post failed and -2 for a like count. The signed-in user is cached in mUser and read again
 * from UserProvider whenever it is still null before a like, item tap or send. Only the
 * constructor that takes a ScheduleV2 calls init, so with the two-argument constructor getLayout
 * returns null.
 */
package com.velbetix.ui.layoutmanager.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.layoutmanager.FaceLayoutManager;
import com.velbetix.ui.layoutmanager.HallMessageListManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.ui.model.statistics.ScheduleV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅
 * */
public class LiveLayoutTap4 extends BaseLayout {

	View main;
	RelativeLayout layout_input;
	EditText edit_input;
	RelativeLayout layout_list;
	FaceLayoutManager mFaceLayoutManager;
	User mUser;
	HallMessageListManager mHallMessageListManager;
	/**
	 * Page last requested: reset to 1 on pull-to-refresh and after a successful post, and set to
	 * the page the list manager asks for when it loads more.
	 */
	private int pageIndex;

	MyRefreshableListView.OnRefreshListener mOnRefreshListener = new MyRefreshableListView.OnRefreshListener() {

		@Override
		public void onRefresh(MyRefreshableListView listView) {
			Log.e("onRefresh", "onRefresh");
			// A pull-down always reloads page 1 with isRefresh true, so the result goes to
			// refreshData instead of updateData.
			pageIndex = 1;
			getMatchActivity(pageIndex,true);
		}
	};

	HallMessageListManager.OnLoadDataListener mOnLoadDataListener = new HallMessageListManager.OnLoadDataListener() {

		@Override
		public void onLoadData(int pageIndex) {
			// The page number comes from HallMessageListManager and is stored before the request;
			// isRefresh false routes the result to updateData.
			LiveLayoutTap4.this.pageIndex = pageIndex;
			getMatchActivity(LiveLayoutTap4.this.pageIndex, false);
		}
	};

	HallMessageListManager.OnLikeActivityListener mOnLikeActivityListener = new HallMessageListManager.OnLikeActivityListener() {

		@Override
		public void onLikeActivity(int pos, String activityId) {
			// The stored user is read again only when none is cached, so a sign-in made after this
			// layout was built is picked up; if there is still none, the login dialog opens
			// instead of a like.
			if (mUser == null) {
				mUser = new UserProvider(ctx).getUser();
			}
			if (mUser == null) {
				LoginDialogActivity.luncherLoginDialogActivity((Activity) ctx);
			} else {
				likeActivity(pos, activityId, mUser.objectId);
			}
		}
	};

	HallMessageListManager.CustomOnItemClickListener mCustomOnItemClickListener = new HallMessageListManager.CustomOnItemClickListener() {
		@Override
		public void onItemClick(final UserActivity item) {
			if (mUser == null) {
				mUser = new UserProvider(ctx).getUser();
			}
			if (mUser == null) {
				LoginDialogActivity.luncherLoginDialogActivity((Activity) ctx);
			} else if (item.from_userid.equals(mUser.objectId)) {
				Toast.makeText(ctx, "亲，这是你自己发的，你想闹呢样?", Toast.LENGTH_LONG)
						.show();
			} else {
				showActionDialog(item);
			}
		}
	};

	public LiveLayoutTap4(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
	}
	
	public LiveLayoutTap4(Context ctx, ImageFetcher mImageFetcher, ScheduleV2 schedule) {
		super(ctx, mImageFetcher);
		// mSchedule must be set before any load, because getMatchActivity reads
		// mSchedule.match_id.
		this.mSchedule = schedule;
		init();
	}

	@Override
	public View getLayout() {
		return main;
	}

	/**
	 * The user is read here, and again at send while none is signed in.
	 */
	private void init() {
		this.mUser = new UserProvider(ctx).getUser();
		main = View.inflate(ctx, R.layout.layout_hall, null);
		layout_input = (RelativeLayout) main.findViewById(R.id.layout_input);
		layout_list = (RelativeLayout) main.findViewById(R.id.layout_list);
		edit_input = (EditText) main.findViewById(R.id.edit_input);
		edit_input.setOnClickListener(mOnClickListener);
		ImageView img_face = (ImageView) main.findViewById(R.id.img_face);
		img_face.setOnClickListener(mOnClickListener);
		Button send = (Button)  main.findViewById(R.id.send);
		send.setOnClickListener(mOnClickListener);

		// The manager receives this layout's item-click, like and load-more listeners; the fifth
		// argument is passed as null.
		mHallMessageListManager = new HallMessageListManager(ctx,
				mCustomOnItemClickListener, mOnLikeActivityListener,
				mOnLoadDataListener, null, this.mImageFetcher);

		// The manager's view must be a MyRefreshableListView for this cast; the refresh listener
		// is attached before the view goes into layout_list.
		MyRefreshableListView listView = (MyRefreshableListView) mHallMessageListManager
				.getLayout();
		listView.setOnRefreshListener(mOnRefreshListener);
		layout_list.addView(listView);
	}

	private void likeActivity(final int pos, final String activityId,
			final String userId) {
		// The progress bar shown here is closed either by handler case -2 or by the runnable
		// posted on any other reply.
		ProgressUtil.showProgressBar(ctx, ctx.getResources().getString(
						R.string.title_progress), ctx.getResources().getString(
						R.string.msg_progress));

		new Thread() {

			public void run() {
				Looper.prepare();
				// The ids are joined by a comma after the prefix, e.g. activity "a1" and user "u9"
				// give URL_LIKE_ACTIVITY + "a1,u9".
				String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + activityId
						+ "," + userId;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				Log.e("result", "result:" + result);
				// Only a count is a like reply; no reply or any other text only closes the
				// progress bar.
				if (result != null && result.matches("\\d+")) {
					// A reply of "12" becomes a -2 message with arg1 = pos and obj = 12; a
					// digits-only reply beyond int range makes Integer.valueOf throw on this
					// thread.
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
			}
		}.start();
	}

	private void showActionDialog(final UserActivity item) {
		// The three entries map to which values 0 to 2 in the switch below.
		String[] items = new String[] { "访问主页", "回复", "私聊" };
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							UserDetailsActivity.launche(ctx, item.from_userid);
							break;
						case 1:
							onFeedBack(item.from_username);
							break;
						case 2:
							ChatFormActivity.launcheByFriendName(ctx,
									item.from_userid,item.from_username);
							break;
						case 3:
							break;
						}
					}
				}).show();
	}

	private void onFeedBack(String username) {
		// The input is prefilled and the cursor moved to its end, e.g. username "bo" gives "@bo "
		// with the selection at 4, then the keyboard opens.
		edit_input.setText("@" + username + " ");
		edit_input.setSelection(edit_input.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_input, 0);
	}

	private void onSendMsg() {
		String contnet = edit_input.getText().toString();
		// Text that is only whitespace counts as empty and is not sent.
		if (contnet == null || contnet.trim().equals("")) {
			Toast.makeText(ctx, "请输入内容再发送..", Toast.LENGTH_LONG).show();
		} else {
			if (NetworkUtil.isNetWorkConnected()) {
				UserActivity activity = new UserActivity();
				// A match id is attached only when a schedule with a non-null match_id is present.
				if(mSchedule != null && mSchedule.match_id != null){
					activity.activity_matchid = mSchedule.match_id;
				}
				activity.activity_content = contnet;
				activity.type = 0;
				// mUser is non-null here because the send click handler checks it before calling
				// this method.
				activity.from_userid = mUser.objectId;
				activity.profile_picture = mUser.profilePicture;
				// With a blank display name, an email-like username is cut at the first "@", e.g.
				// "ann@x" becomes "ann"; a username without "@" is used whole.
				if ((mUser.displayName == null)
						|| mUser.displayName.trim().equals("")) {
					// 邮箱类型
					if (mUser.username.contains("@")) {
						activity.from_username = mUser.username.substring(0,
								mUser.username.indexOf("@"));
					} else {
						activity.from_username = mUser.username;
					}
				} else {
					activity.from_username = mUser.displayName;
				}
				postMsg(activity);
			} else {
				Toast.makeText(ctx, "请连接网络再发送..", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void onPostSuccess() {
		edit_input.setText("");
		// After a post, page 1 is reloaded as a refresh so that the new post shows.
		pageIndex = 1;
		getMatchActivity(pageIndex,true);
	}

	/**
	 * The Handler is created with the looper of the thread that builds this layout; worker threads
	 * post their results here so UI calls run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(ctx, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				onPostSuccess();
				break;
			case -2:
				ProgressUtil.dismissProgressBar();
				msg.what = -1;
				int pos = msg.arg1;
				// obj holds the Integer boxed by likeActivity; it is passed, together with the
				// list position, to the list manager.
				int likeResult = (Integer) msg.obj;
				mHallMessageListManager.onItemLikedStateChage(pos,likeResult);
				break;
			}
		}

	};

	private List<UserActivity> listActivity = new ArrayList<UserActivity>();
	private ScheduleV2 mSchedule;

	AsyncGetHallTimeLineTask.ResultListener mGetMatchRalatedTimelineResultListener = new AsyncGetHallTimeLineTask.ResultListener() {

		@Override
		public void onSuccess(List<UserActivity> list, boolean isReFresh) {
			ProgressUtil.dismissProgressBar();
			// An empty or null page only removes the footer and leaves the shown data untouched,
			// which marks the end of the pages.
			if (list == null || list.size() == 0) {
				if (mHallMessageListManager != null) {
					mHallMessageListManager.removeFooter();
				}
			} else {
				listActivity = list;
				if (isReFresh) {
					if (mHallMessageListManager != null) {
						mHallMessageListManager.refreshData(list);
					}
				} else {
					if (mHallMessageListManager != null) {
						mHallMessageListManager.updateData(list);
					}
				}
			}
		}

		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
			mHallMessageListManager.removeFooter();
			Toast.makeText(ctx, "无法获取数据..", Toast.LENGTH_LONG).show();
		}
};

	private void getMatchActivity(int pageIndex,boolean isRefresh) {
		// Each load asks for the schedule's match_id and the given page; isRefresh is handed
		// through the task to onSuccess.
		new AsyncGetHallTimeLineTask(
				mSchedule.match_id, pageIndex,
				mGetMatchRalatedTimelineResultListener, isRefresh).execute();
	}

	private void postMsg(final UserActivity activity) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden and a toast is shown before the network call starts on its own
		// thread.
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
		Toast.makeText(ctx, "发帖进行中,一会就好..", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				String pkg = JsonPackager.pkgPostActivityData(activity);
				String result = VelbetixHttpClient.postJsonPkg(pkg,
						VelbetixHttpClient.URL_POSTACTIVITY);
				// A null or blank reply counts as failure; any other text counts as success,
				// without its content being checked.
				if (result == null || result.trim().equals("")) {
					handler.obtainMessage(-1).sendToTarget();
				} else {
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}.start();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_face:
				showFacePopupWindow();
				break;
			case R.id.send:
				if (mUser == null) {
					mUser = new UserProvider(ctx).getUser();
				}
				if (mUser == null) {
					LoginDialogActivity.luncherLoginDialogActivity((Activity) ctx);
					Toast.makeText(ctx, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
				} else {
					onSendMsg();
					// After a send attempt, the face popup is closed whether or not the text was
					// sent.
					dissmissFaceWindow();
				}
				break;
			case R.id.edit_input:
				// A tap on the input closes the face popup.
				dissmissFaceWindow();
				break;
			}
		}
	};

	private void showFacePopupWindow() {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
		// The face button toggles the popup, closing it when it is shown and opening it otherwise.
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		} else {
			showFaceWindow();
		}
	}

	private void showFaceWindow() {
		if (mFaceLayoutManager == null) {
			// The popup is built once, on first show, with layout_input's height at that moment;
			// later height changes do not resize it.
			mFaceLayoutManager = new FaceLayoutManager(ctx,
					mFaceItemClickListener, layout_input.getHeight());
		}
		mFaceLayoutManager.showPopupWindow(main);
	}

	private void dissmissFaceWindow() {
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		}
	}

	FaceLayoutManager.OnFaceItemClickListener mFaceItemClickListener = new FaceLayoutManager.OnFaceItemClickListener() {

		@Override
		public void onItemClick(String faceName, int resId) {
			String face = "[" + faceName + "]";
			// The face code goes in at the selection start, e.g. "smile" at position 3 of "abcdef"
			// gives "abc[smile]def".
			int cur = edit_input.getSelectionStart();
			edit_input.getText().insert(cur, face);
		}
	};
}
